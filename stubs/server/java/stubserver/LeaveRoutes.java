/*
 * Part of the stand-in for the school's API server: leave requests sent to a teacher who approves
 * them, and revoked by their sender.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LeaveRoutes {
    private final Store store;

    LeaveRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/leave/sendLeaveMessages", this::sendLeaveMessages);
        server.route("/leave/mySendLeaveMessages", req -> leaves(req, true));
        server.route("/leave/myHandleLeaveMessages", req -> leaves(req, false));
        server.route("/leave/myLeaveContentMessages", this::myLeaveContentMessages);
        server.route("/leave/approveLeaveMessages", req -> handle(req, false, Store.LEAVE_APPROVED, "已批准"));
        server.route("/leave/revokeLeaveMessages", req -> handle(req, true, Store.LEAVE_REVOKED, "已撤回"));
    }

    /**
     * appuserId, schoolId, toAppuserId (another teacher at that school), leaveType (1..3),
     * startTime and endTime (ms, the end after the start), content (the reason): a pending
     * request in the approver's list and the sender's.
     */
    Reply sendLeaveMessages(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        int schoolId = req.intParam("schoolId", 0);
        String to = req.param("toAppuserId");
        int leaveType = req.intParam("leaveType", 0);
        long start = longParam(req, "startTime");
        long end = longParam(req, "endTime");
        if (to.equals(user.id) || store.identityAt(to, schoolId, Store.TEACHER) == null) {
            return Reply.fail(Reply.FAILED, "请选择审批老师");
        } else if (leaveType < 1 || leaveType > 3) {
            return Reply.fail(Reply.FAILED, "请假类型不正确");
        } else if (start <= 0 || end <= start) {
            return Reply.fail(Reply.FAILED, "请假时间不正确");
        } else if (req.param("content").isEmpty()) {
            return Reply.fail(Reply.FAILED, "请填写请假理由");
        }
        store.addLeave(user.id, to, schoolId, leaveType, start, end, req.param("content"));
        return new Reply(Reply.OK, "提交成功", null);
    }

    /** appuserId, pageNo (from 1): a page of the user's own requests (sent) or of those sent to the user, newest first. */
    Reply leaves(Req req, boolean sent) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        List<Store.Leave> sorted = new ArrayList<>(store.leaves);
        sorted.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Object> rows = new ArrayList<>();
        for (Store.Leave leave : sorted) {
            if ((sent ? leave.fromUserId : leave.toUserId).equals(user.id)) {
                rows.add(leaveJson(leave, user.id));
            }
        }
        return Reply.ok(NoticeRoutes.page(rows, req.intParam("pageNo", 1)));
    }

    /** leaveId, appuserId (its sender or approver): data is the request as JSON text. */
    Reply myLeaveContentMessages(Req req) {
        Store.Leave leave = store.leaveById(req.intParam("leaveId", 0));
        String userId = req.param("appuserId");
        if (leave == null || !(leave.fromUserId.equals(userId) || leave.toUserId.equals(userId))) {
            return Reply.fail(Reply.FAILED, "请假不存在");
        }
        return Reply.ok(Reply.GSON.toJson(leaveJson(leave, userId)));
    }

    /** leaveId, appuserId (its sender to revoke, its approver to approve): a pending request gets the new state. */
    Reply handle(Req req, boolean bySender, int status, String msg) {
        Store.Leave leave = store.leaveById(req.intParam("leaveId", 0));
        if (leave == null || !(bySender ? leave.fromUserId : leave.toUserId).equals(req.param("appuserId"))) {
            return Reply.fail(Reply.FAILED, "请假不存在");
        } else if (leave.status != Store.LEAVE_PENDING) {
            return Reply.fail(Reply.FAILED, "请假已处理");
        }
        leave.status = status;
        return new Reply(Reply.OK, msg, null);
    }

    /**
     * The request as MyLeaveBean reads it for this user: fromUser is the sender's id when it was
     * sent to the user, else 0; name is the other side's name.
     */
    private Map<String, Object> leaveJson(Store.Leave leave, String userId) {
        boolean toMe = leave.toUserId.equals(userId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", leave.id);
        json.put("fromUser", toMe ? Integer.parseInt(leave.fromUserId) : 0);
        json.put("name", store.contactJson(store.userById(toMe ? leave.fromUserId : leave.toUserId)).get("name"));
        json.put("leaveType", leave.leaveType);
        json.put("status", leave.status);
        json.put("createTime", leave.createTime);
        json.put("startTime", leave.startTime);
        json.put("endTime", leave.endTime);
        json.put("content", leave.content);
        return json;
    }

    private static long longParam(Req req, String name) {
        try {
            return Long.parseLong(req.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
