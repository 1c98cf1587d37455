/*
 * Stand-in for the course server the app talks to, for runs on this machine: a small HTTP server
 * on 127.0.0.1 over the JDK's com.sun.net.httpserver. It reads users, courses (groups, concepts,
 * playlists, forum, notifications) and quizzes from a JSON data file, serves the media files of
 * the "media" folder beside it, and keeps sessions, forum posts, votes and graded answers in
 * memory. Run: java courseserver.CourseServer DATA_FILE [PORT].
 */
package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourseServer implements HttpHandler {

    private static final int PAGE_SIZE = 3;

    private final HttpServer server;
    private final File mediaDir;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> groups = new HashMap<>();
    private final Map<Integer, JsonObject> concepts = new HashMap<>();
    private final Map<Integer, JsonObject> quizzes = new HashMap<>();
    private final Map<Integer, JsonObject> modules = new HashMap<>();
    private final Map<Integer, JsonObject> questions = new HashMap<>();
    private final Map<Integer, JsonArray> tags = new HashMap<>();
    private final Map<Integer, List<Post>> threads = new HashMap<>();
    private final Map<Integer, Post> posts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** username and question id to {attempts used, 1 when answered correctly} */
    private final Map<String, int[]> answers = new HashMap<>();
    private int nextPostId = 1;

    /** A thread, comment or reply of a course forum. */
    private static class Post {
        int id, forum, hits;
        String title, content, author, created;
        boolean anonymous;
        List<Integer> tags = new ArrayList<>();
        Set<String> up = new HashSet<>(), down = new HashSet<>(), spam = new HashSet<>();
        List<Post> children = new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        CourseServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8000);
        System.out.println("Course server stand-in at " + server.url());
    }

    /** Starts on the given port of 127.0.0.1; port 0 takes a free one. */
    public static CourseServer start(File dataFile, int port) throws IOException {
        return new CourseServer(dataFile, port);
    }

    private CourseServer(File dataFile, int port) throws IOException {
        mediaDir = new File(dataFile.getParentFile(), "media");
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            load(new JsonParser().parse(reader).getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void load(JsonObject data) {
        for (JsonElement u : data.getAsJsonArray("users"))
            users.put(u.getAsJsonObject().get("username").getAsString(), u.getAsJsonObject());
        for (JsonElement c : data.getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            int id = course.get("id").getAsInt();
            courses.put(id, course);
            for (JsonElement g : course.getAsJsonArray("groups")) {
                groups.put(g.getAsJsonObject().get("id").getAsInt(), g.getAsJsonObject());
                for (JsonElement k : g.getAsJsonObject().getAsJsonArray("concepts"))
                    concepts.put(k.getAsJsonObject().get("id").getAsInt(), k.getAsJsonObject());
            }
            JsonObject forum = course.getAsJsonObject("forum");
            tags.put(id, forum.getAsJsonArray("tags"));
            threads.put(id, readPosts(forum.getAsJsonArray("threads"), id));
        }
        for (JsonElement q : data.getAsJsonArray("quizzes")) {
            quizzes.put(q.getAsJsonObject().get("id").getAsInt(), q.getAsJsonObject());
            for (JsonElement m : q.getAsJsonObject().getAsJsonArray("modules")) {
                modules.put(m.getAsJsonObject().get("id").getAsInt(), m.getAsJsonObject());
                for (JsonElement question : m.getAsJsonObject().getAsJsonArray("questions"))
                    questions.put(question.getAsJsonObject().get("id").getAsInt(), question.getAsJsonObject());
            }
        }
    }

    private List<Post> readPosts(JsonArray array, int forum) {
        List<Post> list = new ArrayList<>();
        if (array == null) return list;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            Post p = newPost(forum, o.has("title") ? o.get("title").getAsString() : null, o.get("content").getAsString(),
                    o.get("author").isJsonNull() ? null : o.get("author").getAsString(), o.get("anonymous").getAsBoolean());
            p.created = o.get("created").getAsString();
            if (o.has("tags")) for (JsonElement t : o.getAsJsonArray("tags")) p.tags.add(t.getAsInt());
            p.children = readPosts(o.getAsJsonArray("children"), forum);
            list.add(p);
        }
        return list;
    }

    private Post newPost(int forum, String title, String content, String author, boolean anonymous) {
        Post p = new Post();
        p.id = nextPostId++;
        p.forum = forum;
        p.title = title;
        p.content = content;
        p.author = author;
        p.anonymous = anonymous;
        p.created = Instant.now().toString();
        posts.put(p.id, p);
        return p;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            send(exchange, 500, "{\"detail\":\"" + e + "\"}", "application/json");
        }
    }

    private void route(HttpExchange ex) throws IOException {
        // the raw form, since "//media/x" would parse as a host named "media"
        String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        boolean post = ex.getRequestMethod().equals("POST");
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        Map<String, String> cookies = cookies(ex);
        Map<String, String> form = post ? parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : new HashMap<>();
        boolean json = "json".equals(query.get("format"));
        if (path.startsWith("/media/")) {
            File file = new File(mediaDir, path.substring("/media/".length()));
            if (!file.isFile() || !file.getCanonicalPath().startsWith(mediaDir.getCanonicalPath())) {
                send(ex, 404, "{\"detail\":\"Not found.\"}", "application/json");
            } else {
                ex.sendResponseHeaders(200, file.length());
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            return;
        }
        if (post && !csrfValid(ex, cookies, form)) {
            send(ex, 403, "{\"detail\":\"CSRF Failed: CSRF token missing or incorrect.\"}", "application/json");
            return;
        }
        if (path.equals("/accounts/login/")) {
            login(ex, post, form, json);
            return;
        }
        String user = sessions.get(cookies.get("sessionid"));
        if (user == null) {
            send(ex, 403, "{\"detail\":\"Authentication credentials were not provided.\"}", "application/json");
            return;
        }
        Object reply = api(path, post, form, user, query);
        if (reply == null) send(ex, 404, "{\"detail\":\"Not found.\"}", "application/json");
        else if (reply instanceof Object[]) send(ex, (Integer) ((Object[]) reply)[0], ((Object[]) reply)[1].toString(), "application/json");
        else send(ex, 200, reply.toString(), "application/json");
    }

    private void login(HttpExchange ex, boolean post, Map<String, String> form, boolean json) throws IOException {
        if (!post) {
            ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
            send(ex, 200, "<html><body><form method=\"post\">Username Password Login</form></body></html>", "text/html");
            return;
        }
        JsonObject account = users.get(form.get("username"));
        if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
            if (json) send(ex, 400, "{\"detail\":\"Invalid username / password\"}", "application/json");
            else send(ex, 200, "<html><body>Invalid username / password</body></html>", "text/html");
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, form.get("username"));
        ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
        if (json) send(ex, 200, userJson(form.get("username")).toString(), "application/json");
        else send(ex, 200, "<html><body>Welcome " + form.get("username") + " <a href=\"/accounts/logout/\">Logout</a></body></html>", "text/html");
    }

    private Object api(String path, boolean post, Map<String, String> form, String user, Map<String, String> query) {
        Matcher m;
        if (path.equals("/courseware/student_courses_json/")) {
            JsonArray list = new JsonArray();
            for (JsonObject c : courses.values()) {
                JsonObject o = pick(c, "id", "title", "image");
                JsonObject info = new JsonObject();
                info.add("description", c.get("description"));
                o.add("course_info", info);
                list.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.add("courses", list);
            return reply;
        }
        if ((m = match("/courseware/api/course/(\\d+)/groups/", path)) != null)
            return summaries(courses.get(id(m)), "groups");
        if ((m = match("/courseware/api/group/(\\d+)/published_concepts/", path)) != null)
            return summaries(groups.get(id(m)), "concepts");
        if ((m = match("/concept/api/concept/(\\d+)/get_concept_page_data/", path)) != null)
            return concepts.containsKey(id(m)) ? pick(concepts.get(id(m)), "id", "title", "playlist") : null;
        if ((m = match("/notifications/(\\d+)/", path)) != null)
            return courses.containsKey(id(m)) ? pick(courses.get(id(m)), "notifications") : null;
        if ((m = match("/courseware/api/course/(\\d+)/progress/", path)) != null)
            return courses.containsKey(id(m)) ? progress(courses.get(id(m)), user) : null;
        if ((m = match("/forum/api/forum/(\\d+)/", path)) != null && tags.containsKey(id(m))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("id", id(m));
            reply.add("tags", tags.get(id(m)));
            return reply;
        }
        if ((m = match("/forum/api/forum/(\\d+)/threads/", path)) != null && threads.containsKey(id(m)))
            return threadPage(id(m), query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1, user);
        if ((m = match("/forum/api/(thread|comment)/(\\d+)/(comments|replies)/", path)) != null && posts.containsKey(id2(m))) {
            Post parent = posts.get(id2(m));
            if (m.group(1).equals("thread")) parent.hits++;
            return page(parent.children, null, null, user);
        }
        if (post && (m = match("/forum/api/forum/(\\d+)/add_thread/", path)) != null && threads.containsKey(id(m))) {
            Post p = newPost(id(m), form.get("title"), form.get("content"), user, "true".equals(form.get("anonymous")));
            threads.get(id(m)).add(0, p);
            return postJson(p, true, user);
        }
        if (post && (m = match("/forum/api/(thread|comment)/(\\d+)/add_(comment|reply)/", path)) != null && posts.containsKey(id2(m))) {
            Post parent = posts.get(id2(m));
            Post p = newPost(parent.forum, null, form.get("content"), user, "true".equals(form.get("anonymous")));
            parent.children.add(p);
            return postJson(p, false, user);
        }
        if (post && (m = match("/forum/api/thread/(\\d+)/add_tag/", path)) != null && posts.containsKey(id(m))) {
            Post p = posts.get(id(m));
            int tag = (int) Double.parseDouble(form.get("value"));
            if (!p.tags.contains(tag)) p.tags.add(tag);
            return postJson(p, true, user);
        }
        if ((m = match("/forum/api/content/(\\d+)/(upvote|downvote|mark_spam)/", path)) != null && posts.containsKey(id(m))) {
            Post p = posts.get(id(m));
            if (m.group(2).equals("upvote")) {
                p.down.remove(user);
                p.up.add(user);
            } else if (m.group(2).equals("downvote")) {
                p.up.remove(user);
                p.down.add(user);
            } else {
                p.spam.add(user);
            }
            return postJson(p, p.title != null, user);
        }
        if ((m = match("/quiz/api/quiz/(\\d+)/", path)) != null && quizzes.containsKey(id(m))) {
            JsonObject quiz = quizzes.get(id(m));
            JsonArray playlist = new JsonArray();
            for (JsonElement module : quiz.getAsJsonArray("modules")) {
                JsonArray pair = new JsonArray();
                pair.add(module.getAsJsonObject().get("id"));
                pair.add(module.getAsJsonObject().get("title"));
                playlist.add(pair);
            }
            JsonObject reply = pick(quiz, "id", "title");
            reply.addProperty("playlist", playlist.toString());
            return reply;
        }
        if ((m = match("/quiz/api/question_module/(\\d+)/get_questions/", path)) != null && modules.containsKey(id(m))) {
            JsonArray list = new JsonArray();
            for (JsonElement q : modules.get(id(m)).getAsJsonArray("questions"))
                list.add(questionJson(q.getAsJsonObject(), user));
            JsonObject reply = new JsonObject();
            reply.add("questions", list);
            return reply;
        }
        if (post && (m = match("/quiz/api/question/(\\d+)/submit_answer/", path)) != null && questions.containsKey(id(m)))
            return submit(questions.get(id(m)), user, form.get("answer"));
        return null;
    }

    private Object submit(JsonObject question, String user, String answer) {
        int[] state = state(user, question.get("id").getAsInt());
        int attempts = question.get("attempts").getAsInt();
        JsonObject reply = new JsonObject();
        if (state[1] == 1 || state[0] >= attempts || answer == null) {
            reply.addProperty("status", "false");
            reply.addProperty("detail", answer == null ? "No answer given" : "You have no attempts left for this question");
            return new Object[]{400, reply};
        }
        state[0]++;
        boolean correct = isCorrect(question, answer.trim());
        if (correct) state[1] = 1;
        reply.addProperty("status", "D");
        reply.addProperty("is_correct", correct);
        reply.addProperty("attempts_remaining", attempts - state[0]);
        if (correct || state[0] == attempts) reply.add("answer", question.get("answer"));
        return reply;
    }

    private static boolean isCorrect(JsonObject question, String answer) {
        String type = question.get("type").getAsString();
        JsonElement right = question.get("answer");
        if (type.equals("S")) return right.getAsString().equals(answer);
        if (type.equals("F")) {
            for (JsonElement accepted : right.getAsJsonArray())
                if (accepted.getAsString().equalsIgnoreCase(answer)) return true;
            return false;
        }
        if (type.equals("M")) {
            String[] given = answer.replace("[", "").replace("]", "").split(",");
            JsonArray expected = right.getAsJsonArray();
            if (given.length != expected.size()) return false;
            for (int i = 0; i < given.length; i++)
                if (Boolean.parseBoolean(given[i].trim()) != expected.get(i).getAsBoolean()) return false;
            return true;
        }
        return false;
    }

    private int[] state(String user, int question) {
        return answers.computeIfAbsent(user + "/" + question, k -> new int[2]);
    }

    private JsonObject questionJson(JsonObject q, String user) {
        int[] state = state(user, q.get("id").getAsInt());
        boolean shown = state[1] == 1 || (state[0] > 0 && state[0] >= q.get("attempts").getAsInt());
        JsonObject o = pick(q, "id", "type", "description", "attempts", "marks");
        o.add("options", q.has("options") ? q.get("options") : new JsonArray());
        o.addProperty("is_hint_available", false);
        o.addProperty("hint", "");
        o.add("answer", shown ? q.get("answer") : JsonNull.INSTANCE);
        o.add("answer_description", shown ? q.get("answer_description") : JsonNull.INSTANCE);
        o.addProperty("user_attempts", state[0]);
        o.addProperty("user_marks", state[1] == 1 ? q.get("marks").getAsDouble() : 0);
        o.addProperty("user_status", state[0] == 0 ? "" : state[1] == 1 ? "correct" : "incorrect");
        o.addProperty("hint_taken", false);
        o.addProperty("answer_shown", shown);
        return o;
    }

    /** Scores from the graded answers: playlist quizzes count as score, video marker quizzes as in-video score. */
    private JsonObject progress(JsonObject course, String user) {
        JsonObject total = scores(new JsonObject());
        JsonArray groupList = new JsonArray();
        for (JsonElement g : course.getAsJsonArray("groups")) {
            JsonObject group = scores(pick(g.getAsJsonObject(), "id", "title"));
            JsonArray conceptList = new JsonArray();
            for (JsonElement k : g.getAsJsonObject().getAsJsonArray("concepts")) {
                JsonObject concept = scores(pick(k.getAsJsonObject(), "id", "title"));
                JsonArray quizList = new JsonArray();
                for (JsonElement item : k.getAsJsonObject().getAsJsonArray("playlist")) {
                    JsonObject content = item.getAsJsonObject().getAsJsonObject("content");
                    String type = item.getAsJsonObject().get("type").getAsString();
                    if (type.equals("quiz"))
                        addQuiz(concept, quizList, content.get("id").getAsInt(), user, "");
                    else if (type.equals("video") && content.has("markers"))
                        for (JsonElement marker : content.getAsJsonArray("markers"))
                            if (marker.getAsJsonObject().get("type").getAsString().equals("Q"))
                                addQuiz(concept, quizList, marker.getAsJsonObject().get("quiz").getAsInt(), user, "in_video_");
                }
                concept.add("quizzes", quizList);
                conceptList.add(concept);
                addScores(group, concept);
            }
            group.add("concepts", conceptList);
            groupList.add(group);
            addScores(total, group);
        }
        total.add("groups", groupList);
        return total;
    }

    private void addQuiz(JsonObject concept, JsonArray quizList, int quizId, String user, String prefix) {
        JsonObject quiz = quizzes.get(quizId);
        int score = 0, max = 0, solved = 0, count = 0;
        for (JsonElement module : quiz.getAsJsonArray("modules"))
            for (JsonElement q : module.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                if (question.get("type").getAsString().equals("D")) continue;
                int marks = question.get("marks").getAsInt();
                boolean correct = state(user, question.get("id").getAsInt())[1] == 1;
                max += marks;
                score += correct ? marks : 0;
                solved += correct ? 1 : 0;
                count++;
            }
        JsonObject item = pick(quiz, "title");
        item.addProperty("score", score);
        item.addProperty("max_score", max);
        item.addProperty("solved", solved);
        item.addProperty("questions", count);
        quizList.add(item);
        concept.addProperty(prefix + "score", concept.get(prefix + "score").getAsInt() + score);
        concept.addProperty(prefix + "max_score", concept.get(prefix + "max_score").getAsInt() + max);
    }

    private static JsonObject scores(JsonObject o) {
        for (String key : new String[]{"score", "max_score", "in_video_score", "in_video_max_score"})
            o.addProperty(key, 0);
        return o;
    }

    private static void addScores(JsonObject to, JsonObject from) {
        for (String key : new String[]{"score", "max_score", "in_video_score", "in_video_max_score"})
            to.addProperty(key, to.get(key).getAsInt() + from.get(key).getAsInt());
    }

    private JsonObject threadPage(int forum, int page, String user) {
        List<Post> all = threads.get(forum);
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        String link = url() + "forum/api/forum/" + forum + "/threads/?page=";
        return page(all.subList(from, to),
                page > 1 ? link + (page - 1) + "&format=json" : null,
                to < all.size() ? link + (page + 1) + "&format=json" : null, user);
    }

    private JsonObject page(List<Post> list, String previous, String next, String user) {
        JsonArray results = new JsonArray();
        for (Post p : list) results.add(postJson(p, p.title != null, user));
        JsonObject reply = new JsonObject();
        reply.addProperty("previous", previous);
        reply.addProperty("next", next);
        reply.add("results", results);
        return reply;
    }

    private JsonObject postJson(Post p, boolean thread, String user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("forum", p.forum);
        if (thread) {
            o.addProperty("title", p.title);
            o.addProperty("subscribed", user.equals(p.author));
            JsonArray tagList = new JsonArray();
            for (JsonElement t : tags.get(p.forum))
                if (p.tags.contains(t.getAsJsonObject().get("id").getAsInt())) tagList.add(t);
            o.add("tags", tagList);
        }
        o.addProperty("content", p.content);
        o.add("author", p.anonymous || p.author == null ? JsonNull.INSTANCE : userJson(p.author));
        o.addProperty("spam_count", p.spam.size());
        o.addProperty("upvotes", p.up.size());
        o.addProperty("downvotes", p.down.size());
        o.addProperty("popularity", p.up.size() - p.down.size());
        o.addProperty("hit_count", p.hits);
        o.addProperty("children_count", p.children.size());
        o.addProperty("pinned", false);
        o.addProperty("anonymous", p.anonymous);
        o.addProperty("disabled", false);
        o.addProperty("created", p.created);
        o.addProperty("modified", p.created);
        return o;
    }

    private JsonObject userJson(String username) {
        return pick(users.get(username), "id", "username", "first_name", "last_name");
    }

    private static JsonArray summaries(JsonObject parent, String key) {
        if (parent == null) return null;
        JsonArray list = new JsonArray();
        for (JsonElement e : parent.getAsJsonArray(key))
            list.add(pick(e.getAsJsonObject(), "id", "title", "description"));
        return list;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) o.add(key, from.get(key));
        return o;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static int id(Matcher m) {
        return Integer.parseInt(m.group(1));
    }

    private static int id2(Matcher m) {
        return Integer.parseInt(m.group(2));
    }

    /** The double-submit check: the X-CSRFToken header or csrfmiddlewaretoken field equals the csrftoken cookie. */
    private static boolean csrfValid(HttpExchange ex, Map<String, String> cookies, Map<String, String> form) {
        String cookie = cookies.get("csrftoken");
        String token = ex.getRequestHeaders().getFirst("X-CSRFToken");
        if (token == null) token = form.get("csrfmiddlewaretoken");
        return cookie != null && !cookie.isEmpty() && cookie.equals(token);
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return map;
        for (String header : headers)
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2) map.put(kv[0].trim(), kv[1].trim());
            }
        return map;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String part : text.split("&")) {
            String[] kv = part.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
