/*
 * Part of the stand-in for the school's API server: the data it keeps in memory, loaded from
 * seed.json at start and changed by the requests (nothing is written back).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Store {

    /** A province {id,name,city}, city {id,name,town} or town {id,name}; id 0 means "any". */
    static final class Area {
        int id;
        String name;
        List<Area> city;
        List<Area> town;
    }

    static final class School {
        int ID;
        String shcoolName;
        String logoUrl;
        /** 1..8 in the order of SearchSchoolActivity's type boxes. */
        int type;
        int province;
        int city;
        int town;
        boolean hot;
    }

    /** The fields of the app's UserInfo bean, plus the md5 password and the followed schools. */
    static final class User {
        String id;
        String telePhone;
        /** Lower-case hex md5 of the UTF-8 text; "" until the user sets one. */
        String password;
        String nickName;
        String name;
        String headUrl;
        String sex;
        String token;
        String birthday;
        String address;
        String eMailAddress;
        String defaultIdentityId;
        String defaultSchoolId;
        String isShowTel;
        String defaultOrganization;
        List<Integer> follows;
    }

    // from seed.json
    String appVersion;
    String minVersion;
    int areaconfig;
    List<String> advertisements = new ArrayList<>();
    List<Area> areas = new ArrayList<>();
    List<School> schools = new ArrayList<>();
    List<User> users = new ArrayList<>();
    /** Seeded images: key to a colour ("#RRGGBB"), made into small PNGs at load. */
    private Map<String, String> images = new HashMap<>();

    // state
    /** Stored files by key, served by every file host. */
    final transient Map<String, byte[]> files = new HashMap<>();
    /** The last SMS code issued to each phone. */
    final transient Map<String, String> smsCodes = new HashMap<>();

    // uploads (UploadRoutes)
    /** The blocks of chunked uploads by their ctx, until mkfile joins them into a file. */
    final transient Map<String, ByteArrayOutputStream> uploadBlocks = new HashMap<>();

    static Store load(Path seed) throws IOException {
        Store store;
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            store = Reply.GSON.fromJson(in, Store.class);
        }
        for (User user : store.users) {
            // the app dereferences these without a null check
            user.nickName = orEmpty(user.nickName);
            user.headUrl = orEmpty(user.headUrl);
            user.isShowTel = user.isShowTel == null ? "false" : user.isShowTel;
            user.token = user.token == null || user.token.isEmpty() ? UUID.randomUUID().toString() : user.token;
            user.password = orEmpty(user.password).toLowerCase();
            user.defaultSchoolId = orEmpty(user.defaultSchoolId);
            user.defaultIdentityId = orEmpty(user.defaultIdentityId);
            user.follows = user.follows == null ? new ArrayList<>() : new ArrayList<>(user.follows);
        }
        for (Map.Entry<String, String> image : store.images.entrySet()) {
            store.files.put(image.getKey(), solidPng(Color.decode(image.getValue())));
        }
        return store;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static byte[] solidPng(Color color) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    User userById(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User user : users) {
            if (user.telePhone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    User userByToken(String token) {
        for (User user : users) {
            if (!token.isEmpty() && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    School schoolById(int id) {
        for (School school : schools) {
            if (school.ID == id) {
                return school;
            }
        }
        return null;
    }

    /** The user as the app's UserInfoBean reads it: no password, plus the default school's name. */
    JsonObject userJson(User user) {
        JsonObject json = Reply.GSON.toJsonTree(user).getAsJsonObject();
        json.remove("password");
        json.remove("follows");
        School school = user.defaultSchoolId.isEmpty() ? null : schoolById(Integer.parseInt(user.defaultSchoolId));
        json.addProperty("defaultSchool", school == null ? "" : school.shcoolName);
        return json;
    }

    /** The school as the app's SchoolBean reads it. */
    Map<String, Object> schoolJson(School school) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ID", school.ID);
        json.put("schoolId", school.ID);
        json.put("shcoolName", school.shcoolName);
        json.put("logoUrl", school.logoUrl);
        return json;
    }

    /** How many users follow the school. */
    int followers(School school) {
        int count = 0;
        for (User user : users) {
            if (user.follows.contains(school.ID)) {
                count++;
            }
        }
        return count;
    }
}
