// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Registers the handlers of every area. */
public class Api {
    /** Route keys that answer without a token ("api/<name>", later also "old/<number>"). */
    public static final Set<String> PUBLIC = new HashSet<>(List.of(
            "api/oauth2_login", "api/login_from_app", "api/third_party_login", "api/login",
            "api/register", "api/get_check_code", "api/get_regist_code",
            "api/send_verification_code", "api/get_googlecheck_code", "api/modify_password",
            "api/check_update",
            "old/1001", "old/1002", "old/1003", "old/1005", "old/1011", "old/1025"));

    public static void register(Router router, Store store) {
        AccountApi.register(router, store);
        HolderApi.register(router, store);
        BindApi.register(router, store);
        PositionApi.register(router, store);
        VideoApi.register(router, store);
        MemberApi.register(router, store);
        WatchFriendApi.register(router, store);
        SettingApi.register(router, store);
        PictureApi.register(router, store);
        OldApi.register(router, store);
        WatchSettingApi.register(router, store);
        HomeApi.register(router, store);
        MessageApi.register(router, store);
    }
}
