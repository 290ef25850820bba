package com.lanmelor.app;

public final class R {

    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int tamano_papel = 2130903040;
    }

    public static final class color {
        private color() {
        }

        public static int ic_launcher_background = 2131099704;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 2131230816;
        public static int ic_launcher_foreground = 2131230817;
        public static int logo_lanmelor = 2131230819;
        public static int logo_ticket = 2131230820;
        public static int rounded_button_blue = 2131230834;
        public static int rounded_button_green = 2131230835;
        public static int splash = 2131230836;
    }

    public static final class id {
        private id() {
        }

        public static int btnBuscarImpresoras = 2131296322;
        public static int btnConfigurarImpresora = 2131296323;
        public static int btnGuardarConfig = 2131296324;
        public static int btnImprimirPrueba = 2131296325;
        public static int btnIniciar = 2131296326;
        public static int chkTieneCajon = 2131296333;
        public static int chkTieneCortador = 2131296334;
        public static int etComandoCajon = 2131296350;
        public static int layoutComandoCajon = 2131296368;
        public static int spinnerTamPapel = 2131296414;
        public static int tvEstadoImpresora = 2131296450;
        public static int webview = 2131296461;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131492892;
        public static int activity_printer = 2131492893;
        public static int activity_welcome = 2131492894;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_monochrome = 2131558402;
        public static int ic_launcher_round = 2131558403;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131623964;
        public static int custom_url_scheme = 2131623972;
        public static int package_name = 2131623974;
        public static int title_activity_main = 2131623977;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131689477;
        public static int AppTheme_NoActionBar = 2131689478;
        public static int AppTheme_NoActionBarLaunch = 2131689479;
    }

    public static final class xml {
        private xml() {
        }

        public static int config = 2131820544;
        public static int file_paths = 2131820545;
    }
}
