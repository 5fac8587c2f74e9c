package standin.school;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in school server, the campus calls of the HTTP side (tests and the start command only):
 * the inspection overview (the school's templates and the grades and classes tests put), class
 * inspections (added from the template the app sends under its sender's name, listed a class at a time grouped by day
 * with each item's total score, shown in detail), school inspections of a project (to do while abnormal and not closed, else done; an
 * abnormal one's process reports kept with it and shown after it in detail, and its closing; the maintainers and finishers of
 * a new one's template report on it and close it),
 * inspection templates (saved, listed by type), leaves (asked, counted in the days they cover, listed for the asker or for
 * approval by the teachers of the leave's class, approved, refused or revoked), a parent's children's classes, the week's lessons that tests put (of the asking user's classes, at the
 * school's bell times, listed on each of the week's seven days by period) and the reschedule
 * requests made for them (applied, listed to the teacher they are sent to, audited), the teacher's sign-in task templates and tasks (with their description, pictures, recording, video, days, cycle, reminder time and the
 * check-ins their days and cycle plan, listed with the days they have left, a receiver's detail naming their teacher, with its pictures, recording and video; published to a
 * class, whose parents receive it, or to chosen members, who alone receive it, else refused; listed to the teacher who sent them with their receivers not checked in today; their days with the check-ins made on each, and their
 * receivers who have checked in or not; a receiver's tasks, their check-ins and new ones) and today's attendance that tests put (counted for the class
 * summary of the asking teacher's class) and the gate records of a parent's children; files uploaded (uploadFile, each answered with its whole address: in a list, with a video's length in seconds read from its MP4/3GP mvhd box, or under its part's name). Answers are AckBase JSON ({errCode, errMsg, data}). In memory.
 */
public class CampusCalls {

    private final Gson gson = new Gson();
    private final AtomicInteger ids = new AtomicInteger(7000);

    public final List<JsonObject> inspections = new CopyOnWriteArrayList<>();
    public final List<JsonObject> templates = new CopyOnWriteArrayList<>();
    public final List<JsonObject> leaves = new CopyOnWriteArrayList<>();
    /** lessons of the week tests put: scheduleId, scheduleDate, weekday, lessonsNum, className, scheduleSubjectName ... */
    public final List<Map<String, Object>> lessons = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> reschedules = new CopyOnWriteArrayList<>();
    /** sign-in tasks a teacher runs: id, title, classname, cycle, endtime, status ... */
    public final List<Map<String, Object>> signInTasks = new CopyOnWriteArrayList<>();

    /** check-ins made for sign-in tasks: taskid, userid, name, date (yyyy-MM-dd), content ... */
    public final List<Map<String, Object>> checkins = new CopyOnWriteArrayList<>();

    /** sign-in task templates that tests put: id, title, description, cycle, days, alerttime ... */
    public final List<Map<String, Object>> signInTemplates = new CopyOnWriteArrayList<>();

    /** the school's grades that tests put: gradeId, gradeName, schoolId, classList [{classId, className}] */
    public final List<Map<String, Object>> grades = new CopyOnWriteArrayList<>();

    /** a child's gate records that tests put, under the parent's xxtId ("parent"): user_id, user_name, msg, opt_time ... */
    public final List<Map<String, Object>> gateRecords = new CopyOnWriteArrayList<>();

    /** today's attendance that tests put, one entry a student: className, state (normal, leave, late, absent) */
    public final List<Map<String, String>> attendance = new CopyOnWriteArrayList<>();

    /** the files sent to uploadFile, by the address answered for each; the HTTP side serves them */
    Map<String, byte[]> files;

    /** the users, their classes and contacts */
    SchoolStore store;

    /** A lesson on the given date (yyyy-MM-dd), for the schedule and the reschedule calls. */
    public Map<String, Object> addLesson(String date, String weekday, int lessonsNum, String gradeName, String className, String classRoom,
                                         String subject, String teacher) {
        Map<String, Object> lesson = new LinkedHashMap<>();
        lesson.put("scheduleId", ids.incrementAndGet());
        lesson.put("classId", ids.incrementAndGet());
        lesson.put("scheduleDate", date);
        lesson.put("weekday", weekday);
        lesson.put("lessonsNum", lessonsNum);
        lesson.put("lessonsName", "第" + lessonsNum + "节");
        lesson.put("gradeName", gradeName);
        lesson.put("className", className);
        lesson.put("classRoomName", classRoom);
        lesson.put("scheduleSubjectName", subject);
        lesson.put("teacherName", teacher);
        // the school's bell: lesson n starts at 8:00 and 55 minutes more for each lesson before it, and lasts 45 minutes
        java.time.LocalTime start = java.time.LocalTime.of(8, 0).plusMinutes(55L * (lessonsNum - 1));
        lesson.put("scheduleStartTime", start.toString());
        lesson.put("scheduleEndTime", start.plusMinutes(45).toString());
        lesson.put("scheduleStartTimeSpec", start.toString());
        lesson.put("scheduleEndTimeSpec", start.plusMinutes(45).toString());
        lessons.add(lesson);
        return lesson;
    }

    /** The Monday of the term's first week: the week of the earliest lesson (this week's when there is none). */
    private java.time.LocalDate firstMonday() {
        java.time.LocalDate first = lessons.stream().map(lesson -> java.time.LocalDate.parse((String) lesson.get("scheduleDate")))
                .min(java.util.Comparator.naturalOrder()).orElse(java.time.LocalDate.now());
        return first.minusDays(first.getDayOfWeek().getValue() - 1);
    }

    /** The term's week a lesson falls in: 1 for the week of the earliest lesson, counted in whole weeks from its Monday. */
    private int weekOf(Object date) {
        return 1 + (int) java.time.temporal.ChronoUnit.WEEKS.between(firstMonday(), java.time.LocalDate.parse((String) date));
    }

    /** The length in whole seconds of an MP4 or 3GP file, from its moov box's mvhd (timescale and duration); null for a file without one. */
    static Long seconds(byte[] file) {
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.wrap(file);
        for (int at = 0, end = file.length; at + 8 <= end; ) {
            long size = Integer.toUnsignedLong(bytes.getInt(at));
            String type = new String(file, at + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            int head = size == 1 ? 16 : 8; // a 64-bit size follows the type
            size = size == 1 ? bytes.getLong(at + 8) : size == 0 ? end - at : size; // 0: to the end
            if (size < head || at + size > end) {
                return null;
            }
            if (type.equals("moov")) { // its boxes are walked in turn
                end = (int) (at + size);
                at += head;
            } else if (type.equals("mvhd") && size >= head + 32) {
                boolean wide = file[at + head] == 1; // version 1: 64-bit times and duration
                long timescale = Integer.toUnsignedLong(bytes.getInt(at + head + (wide ? 20 : 12)));
                long duration = wide ? bytes.getLong(at + head + 24) : Integer.toUnsignedLong(bytes.getInt(at + head + 16));
                return timescale == 0 ? null : (duration + timescale / 2) / timescale;
            } else {
                at += size;
            }
        }
        return null;
    }

    Object answer(String name, Map<String, String> form) {
        switch (name) {
            case "inspectQueryPage": {
                List<JsonObject> schoolTypes = new ArrayList<>();
                for (JsonObject template : templates) {
                    if (text(template, "templateType").equals("1")) {
                        schoolTypes.add(template);
                    }
                }
                return ack(0, "", map("typeList", schoolTypes, "gradeList", grades));
            }
            case "uploadFile": {
                // the inspection names each file "file" and reads a list of addresses; the sign-in task names them
                // (audio, video, img_1 ...) and reads each address under its name
                Map<String, String> kept = ClassAlbumCalls.keepFiles(form, "upload", ids, files);
                List<Map<String, Object>> uploaded = new ArrayList<>();
                Map<String, Object> named = new LinkedHashMap<>();
                kept.forEach((path, part) -> {
                    // a video answers its length in seconds, read from its file, and no picture: this stand-in decodes no
                    // frame, and the app shows its default picture where the thumbnail is missing
                    Long seconds = seconds(files.get(path.substring(SchoolServer.httpBase().length())));
                    uploaded.add(seconds == null ? map("url", path, "thumbUrl", path) : map("url", path, "duration", seconds));
                    named.put(part, path);
                });
                return kept.isEmpty() ? ack(1, "no file", null) : ack(0, "", kept.containsValue("file") ? uploaded : named);
            }
            case "addInspectInfo": {
                JsonObject sent = parse(form.get("inspectInfo"));
                if (sent == null || !sent.has("classId")) {
                    return ack(1, "bad inspection", null);
                }
                JsonObject inspection = new JsonObject();
                inspection.addProperty("inspectId", ids.incrementAndGet());
                inspection.addProperty("classId", sent.get("classId").getAsLong());
                inspection.addProperty("inspectName", text(sent, "templateName"));
                inspection.addProperty("templateId", sent.has("templateId") ? sent.get("templateId").getAsInt() : 0);
                inspection.addProperty("projectId", sent.has("projectId") ? sent.get("projectId").getAsInt() : 0); // a school project's
                inspection.addProperty("isAbnormal", toInt(text(sent, "isAbnormal")));
                inspection.addProperty("status", toInt(text(sent, "isAbnormal"))); // 1: abnormal, to be reported on and closed
                inspection.add("userList", sent.get("userList")); // the template's inspectors (1), maintainers (2) and finishers (3)
                inspection.addProperty("addTime", System.currentTimeMillis());
                SchoolStore.User inspector = asker(form);
                inspection.addProperty("inspectUserName", inspector == null ? null : inspector.name); // who sent it
                int score = 0;
                StringBuilder description = new StringBuilder();
                for (com.google.gson.JsonElement item : sent.getAsJsonArray("scoreList")) {
                    score += toInt(text(item.getAsJsonObject(), "score"));
                }
                for (com.google.gson.JsonElement item : sent.getAsJsonArray("itemList")) {
                    if (item.getAsJsonObject().has("itemContentList")) {
                        for (com.google.gson.JsonElement content : item.getAsJsonObject().getAsJsonArray("itemContentList")) {
                            description.append(text(content.getAsJsonObject(), "text"));
                        }
                    }
                }
                inspection.addProperty("score", score);
                inspection.addProperty("description", description.toString());
                inspection.addProperty("inspectStatus", toInt(form.get("status")));
                com.google.gson.JsonArray details = new com.google.gson.JsonArray();
                for (com.google.gson.JsonElement item : sent.getAsJsonArray("itemList")) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("inspectType", item.getAsJsonObject().get("itemType").getAsInt());
                    detail.add("inspectContentModel", item.getAsJsonObject().get("itemContentList"));
                    details.add(detail);
                }
                inspection.add("details", details);
                JsonObject reported = find(inspections, "inspectId", text(sent, "inspectId"));
                if (reported != null) { // a report on an abnormal inspection: one more of its process records
                    if (!reported.has("reports")) {
                        reported.add("reports", new com.google.gson.JsonArray());
                    }
                    reported.getAsJsonArray("reports").add(inspection);
                    return ack(0, "", null);
                }
                inspections.add(inspection);
                return ack(0, "", null);
            }
            case "queryClassInspectList": {
                String classId = String.valueOf(toInt(form.get("classId")));
                Map<String, List<JsonObject>> byDay = new LinkedHashMap<>();
                Map<String, Integer> totals = new LinkedHashMap<>();
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                for (JsonObject inspection : inspections) {
                    if (text(inspection, "classId").equals(classId)) {
                        byDay.computeIfAbsent(day.format(new Date(inspection.get("addTime").getAsLong())), k -> new ArrayList<>()).add(inspection);
                        totals.merge(text(inspection, "inspectName"), inspection.get("score").getAsInt(), Integer::sum);
                    }
                }
                List<Map<String, Object>> groups = new ArrayList<>();
                byDay.forEach((time, list) -> groups.add(map("time", time, "inspectInfoList", list)));
                List<Map<String, Object>> counts = new ArrayList<>();
                totals.forEach((item, score) -> counts.add(map("itemName", item, "score", score)));
                return ack(0, "", map("classInspectList", groups, "inspectCount", counts));
            }
            case "queryInspectListAlt": {
                List<JsonObject> toDo = new ArrayList<>();
                List<JsonObject> done = new ArrayList<>();
                for (JsonObject inspection : inspections) {
                    if (text(inspection, "projectId").equals(form.get("projectId"))) {
                        (text(inspection, "status").equals("1") ? toDo : done).add(inspection); // an abnormal one not closed is to do
                    }
                }
                return ack(0, "", map("toDoList", toDo, "haveDoneList", done));
            }
            case "queryInspectInfo": {
                JsonObject found = find(inspections, "inspectId", form.get("inspectId"));
                if (found != null && !found.has("details")) {
                    found.add("details", new com.google.gson.JsonArray());
                }
                if (found != null && !found.has("reports")) {
                    found.add("reports", new com.google.gson.JsonArray());
                }
                if (found == null) {
                    return ack(1, "unknown inspection " + form.get("inspectId"), null);
                }
                if (found.has("userList") && found.get("userList").isJsonArray()) { // the asker reports as a maintainer, closes as a finisher
                    found = found.deepCopy();
                    for (int role = 2; role <= 3; role++) {
                        boolean named = false;
                        for (JsonElement user : found.getAsJsonArray("userList")) {
                            named |= text(user.getAsJsonObject(), "userId").equals(form.get("xxtId")) && text(user.getAsJsonObject(), "userType").equals(String.valueOf(role));
                        }
                        found.addProperty(role == 2 ? "servicePerson" : "finishPerson", named);
                    }
                }
                List<Object> detail = new ArrayList<>(List.of(found)); // the inspection, then its process records
                found.getAsJsonArray("reports").forEach(detail::add);
                return ack(0, "", detail);
            }
            case "updateInspectInfo": {
                JsonObject found = find(inspections, "inspectId", form.get("inspectId"));
                if (found == null) {
                    return ack(1, "unknown inspection " + form.get("inspectId"), null);
                }
                found.addProperty("status", toInt(form.get("status"))); // 0: the abnormal inspection is closed
                return ack(0, "", null);
            }
            case "saveTemplateInfo": {
                JsonObject sent = parse(form.get("templateInfo"));
                if (sent == null || text(sent, "templateName").trim().isEmpty()) {
                    return ack(1, "blank template name", null);
                }
                JsonObject old = find(templates, "templateId", text(sent, "templateId"));
                if (old != null) {
                    templates.remove(old);
                } else {
                    sent.addProperty("templateId", ids.incrementAndGet());
                }
                templates.add(sent);
                return ack(0, "", null);
            }
            case "queryTemplateList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject template : templates) {
                    if (text(template, "templateType").equals(form.get("templateType"))) {
                        list.add(template);
                    }
                }
                return ack(0, "", list);
            }
            case "queryTemplateInfo": {
                JsonObject found = find(templates, "templateId", form.get("templateId"));
                return found == null ? ack(1, "unknown template " + form.get("templateId"), null) : ack(0, "", found);
            }
            case "addLeave": {
                JsonObject leave = parse(form.get("leaveInfo"));
                if (leave == null || leave.get("leaveEndTime").getAsLong() <= leave.get("leaveStartTime").getAsLong()) {
                    return ack(1, "the leave must end after it starts", null);
                }
                java.util.function.Function<String, java.time.LocalDate> day = key -> java.time.Instant.ofEpochMilli(leave.get(key).getAsLong())
                        .atZone(java.time.ZoneId.systemDefault()).toLocalDate();
                // the days it covers, its first and last day counted
                leave.addProperty("leaveCount", java.time.temporal.ChronoUnit.DAYS.between(day.apply("leaveStartTime"), day.apply("leaveEndTime")) + 1);
                leave.addProperty("leaveId", ids.incrementAndGet());
                leave.addProperty("xxtId", form.get("xxtId"));
                // who is on leave (a parent's chosen child, else the asker), its title and its times as the rows and the detail show them
                SchoolStore.User asker = asker(form);
                String onLeave = asker == null ? "" : asker.children.stream().filter(child -> text(leave, "kidId").equals(String.valueOf(child.kidId)))
                        .map(child -> child.name).findFirst().orElse(asker.name);
                leave.addProperty("leaveUserName", onLeave);
                leave.addProperty("leaveTitle", onLeave + "的" + (text(leave, "leaveType").equals("2") ? "病假" : "事假"));
                SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                leave.addProperty("leaveStartTimeOfStr", minute.format(new Date(leave.get("leaveStartTime").getAsLong())));
                leave.addProperty("leaveEndTimeOfStr", minute.format(new Date(leave.get("leaveEndTime").getAsLong())));
                leave.addProperty("status", 0);
                leave.addProperty("addTime", System.currentTimeMillis());
                leaves.add(leave);
                return ack(0, "", List.of(leave));
            }
            case "queryUserLeaveList":
            case "queryExamineLeaveList": {
                // the asker's own leaves, or the pending leaves of the classes of the teacher who asks
                List<String> classes = new ArrayList<>();
                SchoolStore.User teacher = asker(form);
                for (SchoolStore.ClassEntry entry : teacher == null ? new ArrayList<SchoolStore.ClassEntry>() : teacher.classes) {
                    classes.add(String.valueOf(entry.classId));
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject leave : leaves) {
                    boolean own = text(leave, "xxtId").equals(form.get("xxtId"));
                    boolean kid = !form.containsKey("kidId") || text(leave, "kidId").equals(form.get("kidId")); // a parent asks for the chosen child's
                    if (kid && (name.equals("queryUserLeaveList") ? own : !own && leave.get("status").getAsInt() == 0 && classes.contains(text(leave, "classId")))) {
                        list.add(leave);
                    }
                }
                return ack(0, "", list);
            }
            case "operateLeave": {
                JsonObject leave = find(leaves, "leaveId", form.get("leaveId"));
                if (leave == null || leave.get("status").getAsInt() != 0) {
                    return ack(1, "no pending leave " + form.get("leaveId"), null);
                }
                // the app sends 2 to approve, 1 to refuse, 3 to revoke, and reads the status the same
                int operType = toInt(form.get("operType"));
                leave.addProperty("status", operType == 2 || operType == 1 ? operType : 3);
                leave.addProperty("auditTime", System.currentTimeMillis());
                return ack(0, "", null);
            }
            case "scheduleWeekList": {
                // the weeks that hold lessons, in order
                java.util.TreeSet<Integer> weeks = new java.util.TreeSet<>();
                for (Map<String, Object> lesson : lessons) {
                    weeks.add(weekOf(lesson.get("scheduleDate")));
                }
                List<Object> list = new ArrayList<>();
                for (int week : weeks) {
                    list.add(map("weekId", week, "weekName", "第" + week + "周"));
                }
                return ack(0, "", list);
            }
            case "scheduleGradeClassList": {
                // the classes whose lessons a parent's timetable shows: the children's
                SchoolStore.User user = asker(form);
                List<Map<String, Object>> classes = new ArrayList<>();
                for (SchoolStore.Child child : user == null ? new ArrayList<SchoolStore.Child>() : user.children) {
                    String className = store.usersByPhone.values().stream().flatMap(each -> each.classes.stream())
                            .filter(entry -> entry.classId == child.classId).map(entry -> entry.name).findFirst().orElse("");
                    classes.add(map("classId", String.valueOf(child.classId), "className", className));
                }
                return ack(0, "", classes.isEmpty() ? List.of() : List.of(map("classes", classes))); // one entry: the classes' grades are not kept
            }
            case "scheduleList": {
                // the asked week's lessons (the week that holds today when none is asked, the first before the term) of the asker's classes (a parent's: the children's), by day
                int week = form.get("weekId") == null || form.get("weekId").isEmpty() ? Math.max(1, weekOf(java.time.LocalDate.now().toString())) : toInt(form.get("weekId"));
                SchoolStore.User user = asker(form);
                List<String> classes = new ArrayList<>();
                for (SchoolStore.User each : store.usersByPhone.values()) {
                    for (SchoolStore.ClassEntry entry : each.classes) {
                        if (each == user || user != null && user.children.stream().anyMatch(child -> child.classId == entry.classId)) {
                            classes.add(entry.name);
                        }
                    }
                }
                // the app marks today by a day's place from Monday and takes the rows of times from the first day: each of the
                // week's seven days lists every period the week's lessons take, a period without a lesson as its number and times, its texts empty
                List<Map<String, Object>> shown = new ArrayList<>();
                Map<Object, Map<String, Object>> periods = new java.util.TreeMap<>();
                for (Map<String, Object> lesson : lessons) {
                    if (weekOf(lesson.get("scheduleDate")) == week && classes.contains(lesson.get("className"))) {
                        shown.add(lesson);
                        periods.putIfAbsent(lesson.get("lessonsNum"), map("lessonsNum", lesson.get("lessonsNum"), "lessonsName", lesson.get("lessonsName"),
                                "scheduleStartTime", lesson.get("scheduleStartTime"), "scheduleEndTime", lesson.get("scheduleEndTime"), "scheduleStartTimeSpec", "",
                                "scheduleEndTimeSpec", "", "className", "", "classRoomName", "", "scheduleSubjectName", ""));
                    }
                }
                List<Map<String, Object>> days = new ArrayList<>();
                for (java.time.LocalDate date = firstMonday().plusWeeks(week - 1), sunday = date.plusDays(6); !date.isAfter(sunday); date = date.plusDays(1)) {
                    List<Object> data = new ArrayList<>();
                    for (Map<String, Object> period : periods.values()) {
                        String day = date.toString();
                        data.add(shown.stream().filter(lesson -> day.equals(lesson.get("scheduleDate")) && period.get("lessonsNum").equals(lesson.get("lessonsNum")))
                                .findFirst().orElse(period));
                    }
                    days.add(map("scheduleDate", date.toString(), "weekday", date.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.CHINA),
                            "weekNo", week, "data", data));
                }
                return ack(0, "", map("term", 1, "week", map("weekId", week, "weekName", "第" + week + "周"), "course", days));
            }
            case "rescheduleSubmit": {
                Map<String, Object> lesson = null;
                for (Map<String, Object> each : lessons) {
                    if (String.valueOf(each.get("scheduleId")).equals(form.get("scheduleId"))) {
                        lesson = each;
                    }
                }
                if (lesson == null) {
                    return ack(1, "unknown lesson " + form.get("scheduleId"), null);
                }
                Map<String, Object> reschedule = map("rescheduleId", ids.incrementAndGet(), "scheduleId", lesson.get("scheduleId"),
                        "classId", lesson.get("classId"), "gradeName", lesson.get("gradeName"), "className", lesson.get("className"), "subjectName", lesson.get("scheduleSubjectName"),
                        "scheduleTime", lesson.get("scheduleDate") + " " + lesson.get("lessonsName"), "fromUserName", lesson.get("teacherName"),
                        "toUserName", form.get("teacherName"), "toUserId", form.get("teacherId"), "status", 0, "addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
                reschedules.add(0, reschedule);
                return ack(0, "", null);
            }
            case "rescheduleList": {
                // the requests sent to the asker, a page of them
                List<Map<String, Object>> received = new ArrayList<>();
                for (Map<String, Object> each : reschedules) {
                    if (String.valueOf(each.get("toUserId")).equals(form.get("xxtId"))) {
                        received.add(each);
                    }
                }
                int size = Math.max(1, toInt(form.get("pageSize")));
                int from = Math.max(0, toInt(form.get("pageIndex")) - 1) * size;
                return ack(0, "", received.subList(Math.min(from, received.size()), Math.min(from + size, received.size())));
            }
            case "rescheduleDetail":
            case "rescheduleAudit":
            case "rescheduleCancel":
            case "rescheduleDelete": {
                Map<String, Object> found = null;
                for (Map<String, Object> each : reschedules) {
                    if (String.valueOf(each.get("rescheduleId")).equals(form.get("rescheduleId"))) {
                        found = each;
                    }
                }
                if (found == null) {
                    return ack(1, "unknown reschedule " + form.get("rescheduleId"), null);
                }
                if (name.equals("rescheduleAudit")) {
                    // the app sends 1 to agree, 0 to refuse; the status reads 1 agreed, 2 refused
                    found.put("status", "1".equals(form.get("status")) ? 1 : 2);
                } else if (name.equals("rescheduleCancel")) {
                    found.put("status", 3);
                } else if (name.equals("rescheduleDelete")) {
                    reschedules.remove(found);
                }
                return ack(0, "", found);
            }
            case "publishTask": {
                boolean toClasses = form.get("classid") != null && !form.get("classid").isEmpty();
                boolean toUsers = form.get("receverusers") != null && !form.get("receverusers").equals("[]");
                if (!toClasses && !toUsers) {
                    return map("error_code", 1, "error_msg", "no receiver");
                }
                Map<String, Object> task = map("id", String.valueOf(ids.incrementAndGet()), "status", 1, "title", form.get("title"),
                        "classname", form.get("classname"), "cycle", form.get("cycle"), "endtime", form.get("endtime"), "alerttime", form.get("alerttime"),
                        "createtime", String.valueOf(System.currentTimeMillis()));
                task.put("teacher", form.get("userid"));
                task.put("days", toInt(form.get("days")));
                // its planned check-ins: the days of its span, from today, that fall on a weekday of its cycle (Monday first)
                int planned = 0;
                for (int day = 0; day < toInt(form.get("days")); day++) {
                    int weekday = java.time.LocalDate.now().plusDays(day).getDayOfWeek().getValue();
                    planned += form.getOrDefault("cycle", "").length() == 7 && form.get("cycle").charAt(weekday - 1) == '1' ? 1 : 0;
                }
                task.put("plancheckincount", planned);
                task.put("desc", form.get("desc"));
                task.put("img", form.get("img")); // the uploaded pictures' addresses, comma-joined
                task.put("audio", form.get("audio")); // the uploaded recording's, with its length in whole seconds, as the details read it
                task.put("voicetime", toInt(form.get("voicetime")));
                task.put("video", form.get("video")); // the uploaded video's address, with its cover picture's
                task.put("coverimg", form.get("coverimg"));
                task.put("users", receivers(form));
                signInTasks.add(task);
                return map("error_code", 0, "error_msg", "");
            }
            case "getTeacherTaskList": {
                // the asking teacher's tasks, each with how many of its receivers have not checked in today
                List<Map<String, Object>> own = new ArrayList<>();
                for (Map<String, Object> task : signInTasks) {
                    if (String.valueOf(task.get("teacher")).equals(form.get("userid"))) {
                        Map<String, Object> row = new LinkedHashMap<>(task);
                        int notCheckedIn = 0;
                        for (Map<String, Object> user : (List<Map<String, Object>>) task.getOrDefault("users", List.of())) {
                            notCheckedIn += checkinsBy(task.get("id"), String.valueOf(user.get("userid"))).stream()
                                    .anyMatch(each -> java.time.LocalDate.now().toString().equals(each.get("date"))) ? 0 : 1;
                        }
                        row.put("notcheckincount", notCheckedIn);
                        row.put("daysremain", daysRemain(task));
                        own.add(row);
                    }
                }
                Map<String, Object> answer = map("error_code", 0, "error_msg", "");
                answer.put("data", map("task", own));
                return answer;
            }
            case "teacherGetTask": {
                Map<String, Object> task = signInTask(form.get("taskid"));
                if (task == null) {
                    return map("error_code", 1, "error_msg", "unknown task " + form.get("taskid"));
                }
                // one day from the day the task was made to today, with the check-ins made on it
                List<Map<String, Object>> days = new ArrayList<>();
                for (java.time.LocalDate day = madeOn(task); !day.isAfter(java.time.LocalDate.now()); day = day.plusDays(1)) {
                    days.add(map("date", day.toString(), "checkincount", checkinsOf(task.get("id"), day.toString()).size()));
                }
                return map("error_code", 0, "error_msg", "", "data", map("title", task.get("title"), "desc", task.get("desc"),
                        "classname", task.get("classname"), "cycle", task.get("cycle"), "plancheckincount", task.get("plancheckincount"), "daysremain", daysRemain(task), "days", days,
                        "img", task.get("img"), "audio", task.get("audio"), "voicetime", task.get("voicetime"), "video", task.get("video"), "coverimg", task.get("coverimg")));
            }
            case "getTaskCheckinDetail": {
                List<Map<String, Object>> result = checkinsOf(form.get("taskid"), form.get("date"));
                // a point a check-in
                return map("error_code", 0, "error_msg", "", "data", map("checkincount", result.size(), "score", result.size(), "result", result));
            }
            case "SIGN_IN_TASK_COUNT": {
                Map<String, Object> task = signInTask(form.get("taskid"));
                if (task == null) {
                    return map("error_code", 1, "error_msg", "unknown task " + form.get("taskid"));
                }
                // the task's receivers who have checked in (status 1) or not (any other)
                List<Map<String, Object>> users = new ArrayList<>();
                int checkedIn = 0;
                for (Map<String, Object> user : (List<Map<String, Object>>) task.getOrDefault("users", List.of())) {
                    boolean done = checkins.stream().anyMatch(each -> String.valueOf(each.get("taskid")).equals(task.get("id"))
                            && String.valueOf(each.get("userid")).equals(String.valueOf(user.get("userid"))));
                    checkedIn += done ? 1 : 0;
                    if (done == "1".equals(form.get("status"))) {
                        users.add(map("userid", user.get("userid"), "name", user.get("name"), "checkinstatus", done ? 1 : 0));
                    }
                }
                int all = ((List<?>) task.getOrDefault("users", List.of())).size();
                return map("error_code", 0, "error_msg", "", "data", map("checkincount", checkedIn, "notcheckincount", all - checkedIn, "users", users));
            }
            case "getTemplate":
                return map("error_code", 0, "error_msg", "", "data", map("templates", signInTemplates));
            case "getTasks": {
                // the tasks sent to this user, with their check-ins and whether one was made today
                List<Map<String, Object>> tasks = new ArrayList<>();
                for (Map<String, Object> task : signInTasks) {
                    if (receives(task, form.get("userid"))) {
                        List<Map<String, Object>> own = checkinsBy(task.get("id"), form.get("userid"));
                        Map<String, Object> row = new LinkedHashMap<>(task);
                        row.remove("users");
                        row.put("checkincount", own.size());
                        row.put("daysremain", daysRemain(task));
                        row.put("ischeckin", own.stream().anyMatch(each -> java.time.LocalDate.now().toString().equals(each.get("date"))) ? 1 : 0);
                        tasks.add(row);
                    }
                }
                return map("error_code", 0, "error_msg", "", "data", map("tasks", tasks));
            }
            case "getTaskDetail": {
                Map<String, Object> task = signInTask(form.get("taskid"));
                if (task == null || !receives(task, form.get("userid"))) {
                    return map("error_code", 1, "error_msg", "no task " + form.get("taskid") + " for " + form.get("userid"));
                }
                List<Map<String, Object>> days = checkinsBy(task.get("id"), form.get("userid"));
                String teacherId = String.valueOf(task.get("teacher"));
                SchoolStore.User teacher = teacherId.matches("[0-9]+") ? store.userById(Long.parseLong(teacherId)) : null;
                return map("error_code", 0, "error_msg", "", "data", map("title", task.get("title"), "desc", task.get("desc"), "teachername", teacher == null ? null : teacher.name,
                        "status", task.get("status"), "createtime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(
                        new Date(Long.parseLong((String) task.get("createtime")))), "endtime", task.get("endtime"),
                        "checkindays", days.size(), "plancheckindays", task.get("plancheckincount"), "days", days,
                        "img", task.get("img"), "audio", task.get("audio"), "voicetime", task.get("voicetime"), "video", task.get("video"), "coverimg", task.get("coverimg")));
            }
            case "checkin": {
                Map<String, Object> task = signInTask(form.get("taskid"));
                if (task == null || !receives(task, form.get("userid"))) {
                    return map("error_code", 1, "error_msg", "no task " + form.get("taskid") + " for " + form.get("userid"));
                }
                checkins.add(map("id", ids.incrementAndGet(), "taskid", task.get("id"), "userid", form.get("userid"), "name", form.get("username"),
                        "date", java.time.LocalDate.now().toString(), "content", form.get("content"), "img", form.get("img"),
                        "audio", form.get("audio"), "video", form.get("video"), "likecount", 0));
                return map("error_code", 0, "error_msg", "");
            }
            case "parentAttendData": {
                // the parent's children's gate records, by day
                Map<String, List<Map<String, Object>>> byDay = new LinkedHashMap<>();
                for (Map<String, Object> record : gateRecords) {
                    if (String.valueOf(record.get("parent")).equals(form.get("xxt_userid"))) {
                        Map<String, Object> row = new LinkedHashMap<>(record);
                        row.remove("parent");
                        byDay.computeIfAbsent(String.valueOf(record.get("opt_time")).substring(0, 10), day -> new ArrayList<>()).add(row);
                    }
                }
                return map("code", byDay.isEmpty() ? 404 : 200, "data", byDay);
            }
            case "teacherPieData": {
                // today's attendance of the first of the asking teacher's classes that has any
                String userId = form.get("xxt_userid");
                SchoolStore.User teacher = userId == null || !userId.matches("[0-9]+") ? null : store.userById(Long.parseLong(userId));
                List<Map<String, String>> own = new ArrayList<>();
                for (SchoolStore.ClassEntry entry : teacher == null ? new ArrayList<SchoolStore.ClassEntry>() : teacher.classes) {
                    for (Map<String, String> each : attendance) {
                        if (own.isEmpty() || own.get(0).get("className").equals(entry.name)) {
                            if (entry.name.equals(each.get("className"))) {
                                own.add(each);
                            }
                        }
                    }
                }
                if (own.isEmpty()) {
                    return map("code", 404, "data", null);
                }
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Map<String, String> entry : own) {
                    counts.merge(entry.get("state"), 1, Integer::sum);
                }
                return map("code", 200, "data", map("title", "今日考勤", "className", own.get(0).get("className"),
                        "date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), "studentsNumber", own.size(),
                        "studentsValidNumber", counts.getOrDefault("normal", 0), "studentsLeaveNumber", counts.getOrDefault("leave", 0),
                        "studentsLateNumber", counts.getOrDefault("late", 0), "studentsAbsentNumber", counts.getOrDefault("absent", 0)));
            }
            default:
                return null;
        }
    }

    /**
     * A new task's receivers (userid, name): the parents among the members of the sending teacher's
     * classes it names (classid) when it sends the classes alone, else (recvtype 2) the members it
     * names one by one (receverusers); the receiver tree gives members by their xxtId.
     */
    private List<Map<String, Object>> receivers(Map<String, String> form) {
        List<Long> members = new ArrayList<>();
        SchoolStore.User teacher = form.get("userid") == null ? null : store.userById(Long.parseLong(form.get("userid")));
        for (String classId : "2".equals(form.get("recvtype")) ? new String[0] : form.getOrDefault("classid", "").split(",")) {
            for (SchoolStore.ClassEntry entry : teacher == null ? new ArrayList<SchoolStore.ClassEntry>() : teacher.classes) {
                if (String.valueOf(entry.classId).equals(classId)) {
                    for (long member : entry.members) {
                        SchoolStore.User user = userByXxtId(member);
                        if (user != null && user.role == 2 && !members.contains(member)) {
                            members.add(member);
                        }
                    }
                }
            }
        }
        String chosen = form.get("receverusers");
        for (JsonElement member : chosen == null ? new com.google.gson.JsonArray() : gson.fromJson(chosen, com.google.gson.JsonArray.class)) {
            long id = Long.parseLong(member.getAsJsonObject().get("userid").getAsString());
            if (!members.contains(id)) {
                members.add(id);
            }
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (long member : members) {
            SchoolStore.User user = userByXxtId(member);
            users.add(map("userid", String.valueOf(user == null ? member : user.userId), "name", user == null ? String.valueOf(member) : user.name));
        }
        return users;
    }

    /** The user whose xxtId the form carries; null when it carries none or an unknown one. */
    private SchoolStore.User asker(Map<String, String> form) {
        String xxtId = form.get("xxtId");
        return xxtId == null || !xxtId.matches("[0-9]+") ? null : userByXxtId(Long.parseLong(xxtId));
    }

    private SchoolStore.User userByXxtId(long xxtId) {
        for (SchoolStore.User user : store.usersByPhone.values()) {
            if (SchoolSocketServer.xxtIdOf(user) == xxtId) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> signInTask(String id) {
        for (Map<String, Object> task : signInTasks) {
            if (String.valueOf(task.get("id")).equals(id)) {
                return task;
            }
        }
        return null;
    }

    /** The day a task was made. */
    private static java.time.LocalDate madeOn(Map<String, Object> task) {
        return java.time.Instant.ofEpochMilli(Long.parseLong((String) task.get("createtime"))).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    /** The days a task has left, today counted: its days from the day it was made, less those gone by. */
    private static int daysRemain(Map<String, Object> task) {
        long gone = java.time.temporal.ChronoUnit.DAYS.between(madeOn(task), java.time.LocalDate.now());
        return (int) Math.max(0, toInt(String.valueOf(task.get("days"))) - gone);
    }

    private static boolean receives(Map<String, Object> task, String userId) {
        for (Map<String, Object> user : (List<Map<String, Object>>) task.getOrDefault("users", List.of())) {
            if (String.valueOf(user.get("userid")).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private List<Map<String, Object>> checkinsBy(Object taskId, String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> checkin : checkins) {
            if (String.valueOf(checkin.get("taskid")).equals(String.valueOf(taskId)) && String.valueOf(checkin.get("userid")).equals(userId)) {
                list.add(checkin);
            }
        }
        return list;
    }

    private List<Map<String, Object>> checkinsOf(Object taskId, String date) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> checkin : checkins) {
            if (String.valueOf(checkin.get("taskid")).equals(String.valueOf(taskId)) && String.valueOf(checkin.get("date")).equals(date)) {
                list.add(checkin);
            }
        }
        return list;
    }

    private JsonObject parse(String json) {
        try {
            return json == null ? null : gson.fromJson(json, JsonObject.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject each : list) {
            if (text(each, key).equals(value)) {
                return each;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ack(int errCode, String errMsg, Object data) {
        return map("errCode", errCode, "errMsg", errMsg, "data", data);
    }
}
