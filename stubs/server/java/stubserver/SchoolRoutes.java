/*
 * Part of the stand-in for the school's API server: school search, hot schools, areas and a
 * school's header.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SchoolRoutes {
    /** SearchSchoolActivity takes a page of more than 14 results as full and offers the next. */
    static final int PAGE_SIZE = 15;

    private final Store store;

    SchoolRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/school/getHotSearch", this::getHotSearch);
        server.route("/school/getAreaAndTypeSearch", this::getAreaAndTypeSearch);
        server.route("/school/areaLists", this::areaLists);
        server.route("/school/getSchoolInfoBySchoolId", this::getSchoolInfoBySchoolId);
    }

    /** {schoolCount: all schools, as a String; hotschool: the schools marked hot}. */
    Reply getHotSearch(Req req) {
        List<Object> hot = new ArrayList<>();
        for (Store.School school : store.schools) {
            if (school.hot) {
                hot.add(store.schoolJson(school));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("schoolCount", String.valueOf(store.schools.size()));
        data.put("hotschool", hot);
        return Reply.ok(data);
    }

    /** schoolName (part of the name), type, province, city, town (0 = any), pageNo (from 1). */
    Reply getAreaAndTypeSearch(Req req) {
        String name = req.param("schoolName");
        int type = req.intParam("type", 0);
        int province = req.intParam("province", 0);
        int city = req.intParam("city", 0);
        int town = req.intParam("town", 0);
        int page = Math.max(1, req.intParam("pageNo", 1));
        List<Store.School> found = new ArrayList<>();
        for (Store.School school : store.schools) {
            if (school.shcoolName.contains(name)
                    && (type == 0 || school.type == type)
                    && (province == 0 || school.province == province)
                    && (city == 0 || school.city == city)
                    && (town == 0 || school.town == town)) {
                found.add(school);
            }
        }
        List<Object> result = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            result.add(store.schoolJson(found.get(i)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", result);
        data.put("countData", found.size());
        data.put("currPage", page);
        data.put("pageSize", PAGE_SIZE);
        data.put("totalPage", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return Reply.ok(data);
    }

    /**
     * areaconfig = the version the app holds: the areas and their version when the server's are
     * newer, else data null (the app then keeps its own).
     */
    Reply areaLists(Req req) {
        if (req.intParam("areaconfig", 0) >= store.areaconfig) {
            return new Reply(Reply.OK, "已是最新", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("allcity", store.areas);
        data.put("areaconfig", store.areaconfig);
        return Reply.ok(data);
    }

    /** schoolid, appuserid ("" for a guest): the school with isattion and its follower count. */
    Reply getSchoolInfoBySchoolId(Req req) {
        Store.School school = store.schoolById(req.intParam("schoolid", 0));
        if (school == null) {
            return Reply.fail(Reply.FAILED, "学校不存在");
        }
        Store.User user = store.userById(req.param("appuserid"));
        Map<String, Object> data = store.schoolJson(school);
        data.put("isattion", String.valueOf(user != null && user.follows.contains(school.ID)));
        data.put("countNo", store.followers(school));
        return Reply.ok(data);
    }
}
