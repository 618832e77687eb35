package com.lorvinex.gestoraudio.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.ui.components.MrcTab
import com.lorvinex.gestoraudio.ui.footer.FooterViewModel

// Collects the home and footer state and chooses the TV or phone layout.
@Composable
fun HomeScreen(
    onOpenStore: () -> Unit = {},
    onOpenPlaylists: () -> Unit = {},
    onOpenTab: (MrcTab) -> Unit = {},
    viewModel: HomeViewModel = hiltViewModel(),
    footerViewModel: FooterViewModel = hiltViewModel()
) {
    val ui by viewModel.uiState.collectAsState()
    val footerUi by footerViewModel.uiState.collectAsState()
    // Uses the smallest width, so the layout does not change on rotation. Any screen at least
    // 600dp wide, tablets included, gets the TV layout.
    val isTv = LocalConfiguration.current.smallestScreenWidthDp >= 600
    // Busy while either the home sync or the footer sync is running, so one view model being idle
    // cannot hide the other's work.
    val isBusy = ui.syncState.isBusy() || footerUi.isSyncing
    val syncStatus = syncStatus(ui)

    if (isTv) {
        HomeTv(
            ui = ui,
            syncStatus = syncStatus,
            isBusy = isBusy,
            onOpenStore = onOpenStore,
            onOpenPlaylists = onOpenPlaylists,
            onOpenTab = onOpenTab,
            viewModel = viewModel,
            footerViewModel = footerViewModel
        )
    } else {
        // onOpenTab is passed only to the TV layout.
        HomePhone(
            ui = ui,
            syncStatus = syncStatus,
            isBusy = isBusy,
            onOpenStore = onOpenStore,
            onOpenPlaylists = onOpenPlaylists,
            viewModel = viewModel,
            footerViewModel = footerViewModel
        )
    }
}
