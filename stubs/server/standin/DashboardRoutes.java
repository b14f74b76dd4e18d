/*
 * Stand-in calls of the dashboard (MainDashboard): app_feature_status answers the app's feature flags
 * (ft_show_news_and_current_affairs, active_current_affairs, ft_show_quizes, ft_allow_l2_single) and the
 * support contact details (phone, email, whatsapp) from data/dashboard.json. A test may change featureStatus
 * (e.g. turn ft_show_quizes off) before the dashboard starts.
 */
package standin;

import com.google.gson.JsonObject;

import standin.StandInServer.Reply;

public final class DashboardRoutes {
    /** What app_feature_status answers as result.data. */
    public static JsonObject featureStatus;

    private DashboardRoutes() {
    }

    public static void register(StandInServer s) {
        featureStatus = StandInServer.data("dashboard.json").getAsJsonObject().getAsJsonObject("app_feature_status");

        s.route("GET", "/api/v1/android/app_feature_status", ex -> Reply.ok(featureStatus));
    }
}
