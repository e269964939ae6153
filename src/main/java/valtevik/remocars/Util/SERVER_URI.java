/*
 * Holds the fixed strings the app's network layer uses: one error text, endpoint URLs on two
 * hosts, and one plain tag value. Both Volley adapters pass each request URL through server() just
 * before building the request, so a single system property can point every endpoint at another
 * server at once. URL_BASE also travels inside each request body as the "url_base" form field, and
 * that copy never goes through server().
 */
package valtevik.remocars.Util;

public class SERVER_URI {
    public static final String ERROR_VOLLEY                = "Tidak Dapat Terhubung Dengan Server ..";

    /**
     * Both adapters post this unchanged as the "url_base" form field. Because it is a field value
     * and not a request target, it keeps its host even when the system property redirects the
     * request itself.
     */
    public static final String URL_BASE                    = "https://api.example/app/API_CARS/";
    public static final String URL_BASE_TOKEN              = "https://api.example/app/API_CARS/token.php";
    /**
     * Constants point at one of two hosts. server() matches any scheme-and-host prefix, so a
     * redirect moves both hosts alike and cannot send them to different places.
     */
    public static final String URL_REGISTER                = "https://rental.example/api/cars-register";
    public static final String URL_RESEND                  = "https://rental.example/api/cars-resend-verification";
    public static final String URL_HUBUNGI                 = "https://rental.example/api/cars-hubungi";
    public static final String URL_LOGIN                   = "https://api.example/app/API_CARS/account/login.php";
    public static final String URL_LUPA                    = "https://api.example/app/API_CARS/account/lupa_password.php";
    public static final String URL_CEK                     = "https://api.example/app/API_CARS/account/cek_token.php";
    public static final String URL_CEKUPDATE               = "https://rental.example/api/owner-cek-update";
    public static final String URL_GENERATE_TOKEN          = "https://api.example/app/API_CARS/account/generate.php";
    public static final String URL_REQUEST                 = "https://api.example/app/API_CARS/account/request_token.php";
    public static final String URL_LOAD_TOKEN              = "https://api.example/app/API_CARS/account/load_token.php";
    public static final String URL_GANTI                   = "https://api.example/app/API_CARS/account/ganti_password.php";
    public static final String URL_PROFILE_UPDATE          = "https://api.example/app/API_CARS/account/profile_update.php";
    public static final String URL_BUKTI                   = "https://api.example/app/API_CARS/account/bukti_transfer.php";
    public static final String URL_BANK                    = "https://api.example/app/API_CARS/account/load_bank.php";
    public static final String URL_DAERAH                  = "https://api.example/app/API_CARS/account/load_daerah.php";
    public static final String URL_LOAD_AGENT              = "https://api.example/app/API_CARS/account/load_agent.php";

    public static final String URL_LOAD_PERSYARATAN        = "https://api.example/app/API_CARS/load_persyaratan.php";
    public static final String URL_LOAD_PERSYARATAN_DETAIL = "https://api.example/app/API_CARS/load_persyaratan_detail.php";

    public static final String URL_LOAD_FAQ                = "https://api.example/app/API_CARS/load_faq.php";
    public static final String URL_LOAD_FAQ_DETAIL         = "https://api.example/app/API_CARS/load_faq_detail.php";
    public static final String URL_LOAD_SYARAT              = "https://api.example/app/API_CARS/load_syarat.php";

    public static final String URL_LOAD_MOBIL              = "https://api.example/app/API_CARS/mobil/load_mobil.php";
    public static final String URL_EDIT_MOBIL              = "https://api.example/app/API_CARS/mobil/edit_mobil.php";
    public static final String URL_PUBLISH_MOBIL           = "https://api.example/app/API_CARS/mobil/publish_mobil.php";
    public static final String URL_MODEL_MOBIL             = "https://api.example/app/API_CARS/mobil/load_model.php";
    /**
     * Unlike its neighbours this path ends in .json instead of .php. server() treats it no
     * differently, since it replaces only the part before the first slash after the scheme.
     */
    public static final String URL_MODEL_SEWA              = "https://api.example/app/API_CARS/mobil/load_model_sewa.json";
    public static final String URL_MEREK_MOBIL             = "https://api.example/app/API_CARS/mobil/load_merek.php";
    public static final String URL_TRANSMISI_MOBIL         = "https://api.example/app/API_CARS/mobil/load_transmisi.php";
    public static final String URL_TAHUN_MOBIL             = "https://api.example/app/API_CARS/mobil/load_tahun.php";
    public static final String URL_HAPUS_MOBIL             = "https://api.example/app/API_CARS/mobil/hapus_mobil.php";

    public static final String URL_PENCAIRAN               = "https://rental.example/api/load_topup";
    public static final String URL_PENCAIRAN_REQUEST       = "https://api.example/app/API_CARS/saldo/pencairan_request.php";
    public static final String URL_TOPUP                   = "https://api.example/app/API_CARS/saldo/topup.php";

    public static final String REQUEST_TOPUP               = "REQUEST_TOPUP";

    public static final String URL_CEKCARS                 = "https://api.example/app/API_CARS/cek_cars.php";

    /**
     * Root of the second host, with a trailing slash. The endpoints below spell out their full
     * address instead of being built from it.
     */
    public static final String URL_BASE2                   = "https://rental.example/";
    public static final String URL_KONFIRMASI_PEMBAYARAN   = "https://rental.example/api/konfirmasi";
    public static final String URL_SALDO                   = "https://rental.example/api/load_saldo";
    public static final String URL_ADD_MOBIL               = "https://rental.example/api/cars-add_mobil";
    public static final String URL_DETAIL_MOBIL            = "https://rental.example/api/owner-detail-mobil";
    public static final String URL_UPDATE_MOBIL            = "https://rental.example/api/cars-update_mobil";
    public static final String URL_PUBLISH_MOBIL2          = "https://rental.example/api/owner-publish-mobil";
    public static final String URL_PROFILE                 = "https://rental.example/api/owner-profile";
    public static final String URL_LOAD_ORDER              = "https://rental.example/api/owner-load-order";
    public static final String URL_ACCEPT_ORDER            = "https://rental.example/api/owner-accept-order";
    public static final String URL_REJECT_ORDER            = "https://rental.example/api/owner-reject-order";
    public static final String URL_FINISH_ORDER            = "https://rental.example/api/owner-finish-order";
    public static final String URL_LOAD_ORDER_SUCCESS      = "https://rental.example/api/owner-load-history";
    public static final String URL_DETAIL_ORDER            = "https://rental.example/api/owner-detail-order";
    public static final String URL_START_RIDE              = "https://rental.example/api/owner-start-ride";
    public static final String URL_UPDATE_LOKASI_MOBIL     = "https://rental.example/api/owner-update-lokasi-mobil";
    public static final String URL_UPDATE_TOKEN            = "https://rental.example/api/owner-update-token";
    public static final String URL_URL_CONFIRMATION        = "https://rental.example/api/owner-confirmation";
    public static final String URL_TOPUP_REQUEST           = "https://rental.example/api/request_topup";

    /**
     * With the system property "remocars.server" set (e.g. http://127.0.0.1:8765), the scheme and
     * host of a request URL are replaced by it; unset, the URL stays as written.
     */
    public static String server(String url) {
        // The property is read on every call rather than cached, so setting or clearing it affects
        // the next request built.
        String server = System.getProperty("remocars.server");
        // The pattern is anchored at the start and stops at the first slash after the host, so
        // only the scheme, host and port are swapped while the path and query stay. For example,
        // with the property set to a loopback server on port 8765, the login URL keeps its
        // /app/API_CARS/account/login.php path and gains the new host. A URL without an http or
        // https prefix matches nothing and is returned as is. The property text is used as a regex
        // replacement, so any $ or backslash in it is read specially.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }
}
