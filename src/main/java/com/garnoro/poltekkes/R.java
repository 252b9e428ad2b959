package com.garnoro.poltekkes;

public final class R {
    private R(){}

    public static final class drawable {
        private drawable(){}
        public static int ic_check = 2131165330;
        public static int ic_delete = 2131165333;
        public static int ic_outline_image_24 = 2131165344;
        public static int ic_round_close_24 = 2131165345;
        public static int ic_round_done_24 = 2131165346;
        public static int ic_round_error_outline_24 = 2131165347;
        public static int ic_round_help_outline_24 = 2131165348;
        public static int ic_search = 2131165349;
        public static int ic_launcher_background = 2131165335;
        public static int ic_launcher_foreground = 2131165336;

        public static int bg_accent = 2131165305;
        public static int bg_gray = 2131165306;
        public static int bg_primary = 2131165307;
        public static int bg_white = 2131165308;
        public static int button_login = 2131165317;
        public static int round_add_24 = 2131165424;

    }

    public static final class string {
        private string(){}    public static int app_name = 2131820572;

    }

    public static final class style {
        private style(){} public static int AppTheme = 2131886091;

    }
    public static final class xml {
        private xml(){}
        public static int net_config = 2132017153;
        public static int files = 2132017152;
    }
    public static final class color {
        private color(){}      public static int black = 2131034145;
        public static int white = 2131034890;

        public static int colorPrimary = 2131034161;
        public static int colorPrimaryDark = 2131034162;
        public static int colorAccent = 2131034160;
        public static int ic_launcher_background = 2131034211;
    }
    public static final class id {
        private id(){}

        public static int tvNama = 2131296771;

        public static int lyt_failed_home = 2131296520;
        public static int lyt_no_item_home = 2131296521;
        public static int no_item_message = 2131296595;
        public static int status = 2131296712;
        public static int progress_loading = 2131296641;
        public static int data = 2131296399;
        public static int imgview = 2131296490;

        public static int welcome = 2131296788;
        public static int content = 2131296387;
        public static int layout_action = 2131296508;

        public static int toolbar = 2131296756;
        public static int username = 2131296777;
        public static int password = 2131296628;
        public static int login = 2131296517;
        public static int login_page = 2131296518;
        public static int appbar_layout = 2131296337;

        public static int add = 2131296327;
        public static int input_harga = 2131296495;
        public static int teks = 2131296733;

        public static int hapus = 2131296475;
        public static int tgl_input = 2131296750;
        public static int diterima = 2131296421;

        public static int kirim = 2131296505;
        public static int keterangan = 2131296504;
        public static int swipe = 2131296718;

        public static int new_password = 2131296592;
        public static int change_password = 2131296372;
        public static int logout = 2131296519;
        public static int cbPilih = 2131296363;
        public static int deskripsi = 2131296412;
        public static int recyclerView = 2131296645;
        public static int gambar = 2131296465;
        public static int select_jenis = 2131296676;
        public static int select_bank = 2131296674;
        public static int jumlah = 2131296501;
    }

    public static final class layout {

        private layout(){}
        public static int include_no_network = 2131492916;
        public static int activity_login = 2131492893;

        public static int include_no_item = 2131492915;

        public static int item_loading = 2131492917;
        public static int activity_home = 2131492892;

        public static int item_trx = 2131492919;
        public static int item_mahasiswa = 2131492918;

        public static int activity_post_notulen = 2131492894;

        public static int activity_ubah_password = 2131492895;
        public static int dialog_rupiah = 2131492912;
    }

    public final static class mipmap{
        private mipmap(){}
        public static int ic_launcher_round = 2131689473;
        public static int ic_launcher = 2131689472;
    }

    public final static class font{
        private font(){}
        public static int poppins_bold = 2131230721;
        public static int poppins = 2131230720;
    }

    public final static class menu{
        private menu(){}
        public static int main = 2131623936;
    }

}
