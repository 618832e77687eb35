/*
 * Declares the application's dependency-injection component tree for Dagger to generate code from.
 * SingletonC is the single root component and holds the app-wide modules for database, network,
 * repositories, insertions and workers. Each nested builder module links a child component to the
 * component that includes it, giving the chain SingletonC, then ActivityRetainedC and ServiceC,
 * then ActivityC and ViewModelC, then FragmentC and ViewC, then ViewWithFragmentC. Injection
 * reaches concrete classes because components implement their generated injectors: SingletonC for
 * the application and the notification receiver, ServiceC for the player service, and ActivityC
 * for the main activity. Each of the fifteen view models appears twice, with its KeyModule in
 * ActivityRetainedC and its BindsModule in ViewModelC, so adding or removing a view model means
 * editing both lists.
 */
package com.lorvinex.gestoraudio;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.lorvinex.gestoraudio.core.di.DatabaseModule;
import com.lorvinex.gestoraudio.core.di.InsertionModule;
import com.lorvinex.gestoraudio.core.di.NetworkModule;
import com.lorvinex.gestoraudio.core.di.RepositoryModule;
import com.lorvinex.gestoraudio.core.notify.NotificationActionReceiver_GeneratedInjector;
import com.lorvinex.gestoraudio.core.playback.AudioPlayerService_GeneratedInjector;
import com.lorvinex.gestoraudio.ui.MainActivity_GeneratedInjector;
import com.lorvinex.gestoraudio.ui.account.AccountViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.account.FreeTrialViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.account.MyPlayersViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.account.TrialBannerViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.activation.ActivationViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.footer.FooterViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.home.HomeViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.insertions.InsertionsViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.orders.OrdersViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.playlists.PlaylistsViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.schedule.ScheduleViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.settings.SettingsViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.store.StoreViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.support.SupportViewModel_HiltModules;
import com.lorvinex.gestoraudio.ui.tracks.TracksViewModel_HiltModules;
import com.lorvinex.gestoraudio.workers.HeartbeatWorker_HiltModule;
import com.lorvinex.gestoraudio.workers.LogWorker_HiltModule;
import com.lorvinex.gestoraudio.workers.SyncWorker_HiltModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * The Hilt components of the application.
 */
public final class GestorAudioApplication_HiltComponents {
  /**
   * The private constructor means the class is never instantiated; it only groups the nested
   * component and module types, which Dagger reads as annotations.
   */
  private GestorAudioApplication_HiltComponents() {
  }

  /**
   * A component for views attached to fragments.
   * <p>
   * To create a {@link ViewWithFragmentC}, use {@link ViewWithFragmentComponentBuilder}.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * The builder for {@link ViewWithFragmentC}
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * A component for fragments, with access to a view component.
   * <p>
   * To create a {@link FragmentC}, use {@link FragmentComponentBuilder}.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * The builder for {@link FragmentC}
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A component for views.
   * <p>
   * To create a {@link ViewC}, use {@link ViewComponentBuilder}.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * The builder for {@link ViewC}
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * A component for view models.
   * <p>
   * To create a {@link ViewModelC}, use {@link ViewModelComponentBuilder}.
   */
  @Subcomponent(
      modules =  {
          AccountViewModel_HiltModules.BindsModule.class,
          ActivationViewModel_HiltModules.BindsModule.class,
          FooterViewModel_HiltModules.BindsModule.class,
          FreeTrialViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          InsertionsViewModel_HiltModules.BindsModule.class,
          MyPlayersViewModel_HiltModules.BindsModule.class,
          OrdersViewModel_HiltModules.BindsModule.class,
          PlaylistsViewModel_HiltModules.BindsModule.class,
          ScheduleViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          StoreViewModel_HiltModules.BindsModule.class,
          SupportViewModel_HiltModules.BindsModule.class,
          TracksViewModel_HiltModules.BindsModule.class,
          TrialBannerViewModel_HiltModules.BindsModule.class,
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    /**
     * The builder for {@link ViewModelC}
     */
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * A component for activities.
   * <p>
   * To create a {@link ActivityC}, use {@link ActivityComponentBuilder}.
   */
  @Subcomponent(
      modules =  {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * The builder for {@link ActivityC}
     */
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  @Component(
      modules =  {
          ApplicationContextModule.class,
          DatabaseModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HeartbeatWorker_HiltModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          InsertionModule.class,
          LogWorker_HiltModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          SyncWorker_HiltModule.class,
      }
  )
  @Singleton
  public abstract static class SingletonC implements GestorAudioApplication_GeneratedInjector,
      NotificationActionReceiver_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent {
  }

  /**
   * A component for Activity-retained lifetime.
   * <p>
   * To create a {@link ActivityRetainedC}, use {@link ActivityRetainedComponentBuilder}.
   */
  @Subcomponent(
      modules =  {
          AccountViewModel_HiltModules.KeyModule.class,
          ActivationViewModel_HiltModules.KeyModule.class,
          FooterViewModel_HiltModules.KeyModule.class,
          FreeTrialViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          InsertionsViewModel_HiltModules.KeyModule.class,
          MyPlayersViewModel_HiltModules.KeyModule.class,
          OrdersViewModel_HiltModules.KeyModule.class,
          PlaylistsViewModel_HiltModules.KeyModule.class,
          ScheduleViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          StoreViewModel_HiltModules.KeyModule.class,
          SupportViewModel_HiltModules.KeyModule.class,
          TracksViewModel_HiltModules.KeyModule.class,
          TrialBannerViewModel_HiltModules.KeyModule.class,
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * The builder for {@link ActivityRetainedC}
     */
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * A component for services.
   * <p>
   * To create a {@link ServiceC}, use {@link ServiceComponentBuilder}.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements AudioPlayerService_GeneratedInjector,
      ServiceComponent, GeneratedComponent {
    /**
     * The builder for {@link ServiceC}
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * A module to bind the builder of {@link ViewWithFragmentC}.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * FragmentC includes this module, so ViewWithFragmentC becomes FragmentC's child and can use
     * fragment-scoped bindings. The abstract binding runs no code of its own; it tells Dagger to
     * satisfy requests for ViewWithFragmentComponentBuilder with the generated builder. FragmentC
     * exposes that builder through the ViewWithFragmentComponentBuilderEntryPoint it implements.
     * ViewWithFragmentC and ViewC are both view scoped, but they hang from different parents, so
     * their instances are never shared.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * A module to bind the builder of {@link FragmentC}.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * ActivityC includes this module, which makes FragmentC its child, so each fragment component
     * can see activity-scoped bindings. ActivityC implements FragmentComponentBuilderEntryPoint,
     * which is how the builder bound here is reached at run time. Leaving this module out of
     * ActivityC would leave FragmentC with no parent and nothing to build it.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * A module to bind the builder of {@link ViewC}.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * ActivityC also includes this module, so ViewC sits beside FragmentC under the activity
     * rather than under a fragment. ActivityC reaches this builder through the
     * ViewComponentBuilderEntryPoint it implements.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * A module to bind the builder of {@link ViewModelC}.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * ActivityRetainedC includes this module, so ViewModelC is created under the activity-retained
     * component. Its bindings can therefore use everything installed there, such as the
     * saved-state-handle and lifecycle wrapper modules and the view-model key modules. The
     * view-model factory entry point on ActivityC goes with this link, and the BindsModules listed
     * on ViewModelC supply the actual view-model instances.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * A module to bind the builder of {@link ActivityC}.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * ActivityRetainedC includes this module and implements ActivityComponentBuilderEntryPoint.
     * Each activity component is therefore built from the retained component, and activity-scoped
     * instances can depend on activity-retained ones but not the reverse.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * A module to bind the builder of {@link ActivityRetainedC}.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * SingletonC includes this module, which makes ActivityRetainedC the root-level child that
     * every activity chain starts from. SingletonC implements the
     * ActivityRetainedComponentBuilderEntryPoint wrapper, which is how this builder is fetched
     * from the application component.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * A module to bind the builder of {@link ServiceC}.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * SingletonC also includes this module, so ServiceC is a direct child of the application
     * component, beside the activity chain. SingletonC exposes this builder through
     * ServiceComponentBuilderEntryPoint. ServiceC implements the player service's injector, so
     * service-scoped instances live only as long as that service's component.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
