package com.lorvinex.gestoraudio;

public final class R {
  private R() {
  }

  public static final class color {
    public static int ic_launcher_background = 2131034116;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 2131165190;

    public static int ic_mrc_apps = 2131165191;

    public static int ic_mrc_back = 2131165192;

    public static int ic_mrc_bluetooth = 2131165193;

    public static int ic_mrc_box = 2131165194;

    public static int ic_mrc_calendar = 2131165195;

    public static int ic_mrc_check = 2131165196;

    public static int ic_mrc_check_circle = 2131165197;

    public static int ic_mrc_chevron_down = 2131165198;

    public static int ic_mrc_chevron_left = 2131165199;

    public static int ic_mrc_chevron_right = 2131165200;

    public static int ic_mrc_edit = 2131165201;

    public static int ic_mrc_edit_sliders = 2131165202;

    public static int ic_mrc_eye = 2131165203;

    public static int ic_mrc_eye_off = 2131165204;

    public static int ic_mrc_home = 2131165205;

    public static int ic_mrc_info = 2131165206;

    public static int ic_mrc_library = 2131165207;

    public static int ic_mrc_logout = 2131165208;

    public static int ic_mrc_megaphone = 2131165209;

    public static int ic_mrc_mic = 2131165210;

    public static int ic_mrc_monitor = 2131165211;

    public static int ic_mrc_music = 2131165212;

    public static int ic_mrc_pause = 2131165213;

    public static int ic_mrc_phone = 2131165214;

    public static int ic_mrc_play = 2131165215;

    public static int ic_mrc_playlist = 2131165216;

    public static int ic_mrc_receipt = 2131165217;

    public static int ic_mrc_refresh = 2131165218;

    public static int ic_mrc_search = 2131165219;

    public static int ic_mrc_skip_next = 2131165220;

    public static int ic_mrc_sliders = 2131165221;

    public static int ic_mrc_support = 2131165222;

    public static int ic_mrc_user = 2131165223;

    public static int ic_mrc_volume = 2131165224;

    public static int ic_mrc_volume_off = 2131165225;

    public static int ic_mrc_warning = 2131165226;

    public static int ic_mrc_wifi_off = 2131165227;

    public static int ic_stat_mrc = 2131165228;

    public static int logo_gestor = 2131165229;

    public static int logo_meu_radio_comercial = 2131165230;

    public static int tv_banner = 2131165253;

    private drawable() {
    }
  }

  public static final class font {
    public static int montserrat_bold = 2131230720;

    public static int montserrat_extrabold = 2131230721;

    public static int montserrat_medium = 2131230722;

    public static int montserrat_regular = 2131230723;

    public static int montserrat_semibold = 2131230724;

    private font() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131558401;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_GestorAudio = 2131623949;

    private style() {
    }
  }

  public static final class xml {
    public static int device_admin_receiver = 2131755008;

    private xml() {
    }
  }
}
