/*
 * Part of the stand-in for the school's API server: start-up endpoints (launch advert, update
 * check).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppRoutes {
    private final Store store;

    AppRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/advertisement/getadvertisement", this::getadvertisement);
        server.route("/userSysSet/isGrade", this::isGrade);
    }

    /** The launch adverts: a list of {"url": image}. */
    Reply getadvertisement(Req req) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String url : store.advertisements) {
            list.add(Map.of("url", url));
        }
        return Reply.ok(list);
    }

    /** isGrade "0" when the "version" header is current, "1" when older, "2" when below the minimum. */
    Reply isGrade(Req req) {
        String version = req.header("version");
        String grade = compareVersions(version, store.minVersion) < 0 ? "2"
                : compareVersions(version, store.appVersion) < 0 ? "1" : "0";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isGrade", grade);
        data.put("obtainNum", 0);
        return Reply.ok(data);
    }

    /** Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(part(left, i), part(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
