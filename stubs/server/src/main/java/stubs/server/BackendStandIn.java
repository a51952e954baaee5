/*
 * Stand-in for the app's backend: the REST API that the Retrofit interfaces of
 * com.zenlenix.hcs.retrofit (NewAPIService, AuthenticationService, RefreshTokenService,
 * SupportService, ConstantDataService) call under https://backend.example/api/, plus the ePOD PDF
 * service (https://epod-container-app.example/createpdf, served here as <root>/createpdf).
 *
 * An HTTP server on localhost (free port; baseUrl() = http://<loopback>:<port>/api/). State lives in
 * memory, seeded from seed.json (the resource beside this class, or a JSON text given to the
 * constructor). Every answer is computed from the request and that state: sign-in checks the phone
 * number and password, tokens are issued, checked (Authorization: Bearer <token>), expire after an
 * hour and are renewed through TokenAuth/RefreshToken; changes (job acknowledged /
 * started / ended, location steps, shift, vehicles, containers, attachments, passwords, phone
 * number...) stick and show in later reads. Changes the app listens for are published on the Pusher
 * stand-in (pusher()). Errors come in the ABP envelope the app parses
 * ({result,targetUrl,success,error:{code,message,details,validationErrors,members},unAuthorizedRequest}).
 *
 * Tests drive the server side through the plain methods under "Hooks".
 */
package stubs.server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import stubs.server.Model.Attachment;
import stubs.server.Model.Container;
import stubs.server.Model.ContainerType;
import stubs.server.Model.Driver;
import stubs.server.Model.Job;
import stubs.server.Model.PasswordRules;
import stubs.server.Model.PrimeMover;
import stubs.server.Model.Seed;
import stubs.server.Model.Service;
import stubs.server.Model.Tenant;
import stubs.server.Model.Trailer;

/**
 * All state is held in memory only: reset() puts it back to the seed, and nothing outlasts stop()
 * or the process. The real backend keeps its data across restarts.
 */
public class BackendStandIn {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Pattern RELATIVE_DATE = Pattern.compile("^today([+-]\\d+)?( \\d{2}:\\d{2}(:\\d{2})?)?$");
    private static final String API = "/api/";

    /** Gson for answers: leaves out the fields the server keeps for itself. */
    private final Gson out = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Model.Internal.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();
    /** Gson for the server's own copies (seed, merges) and for JSON trees sent as they are. */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();

    private final String seedText;
    private final PusherStandIn pusher;
    private MockWebServer server;
    private String root;

    // ---- state (guarded by this) ----
    private Seed state;
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Duration accessTokenLifetime = Duration.ofHours(1);
    private volatile long uploadMillis;
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextJobId;
    private int nextContainerId;

    private final List<JsonObject> positions = new CopyOnWriteArrayList<>();
    private final List<JsonObject> locationStatusUpdates = new CopyOnWriteArrayList<>();
    private final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    private final List<JsonObject> serviceRequests = new CopyOnWriteArrayList<>();
    private final List<JsonObject> smsOutbox = new CopyOnWriteArrayList<>();

    private static final class Session {
        final long userId;
        long expiresAt;

        Session(long userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static final class StoredFile {
        final String name;
        final String contentType;
        final byte[] bytes;

        StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final class Part {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8).trim();
        }
    }

    /** A failure answered with the ABP error envelope. */
    private static final class ApiError extends RuntimeException {
        final int code;
        final String details;
        final List<String> members;
        final boolean unauthorized;

        ApiError(int code, String message, String details) {
            this(code, message, details, List.of(), false);
        }

        ApiError(int code, String message, String details, List<String> members, boolean unauthorized) {
            super(message);
            this.code = code;
            this.details = details;
            this.members = members;
            this.unauthorized = unauthorized;
        }
    }

    /** Seeds from the seed.json resource beside this class. */
    public BackendStandIn() {
        this(readResource("/seed.json"));
    }

    /** Seeds from the given JSON text (same shape as seed.json). */
    public BackendStandIn(String seedJson) {
        this.seedText = seedJson;
        this.pusher = new PusherStandIn();
    }

    // =====================================================================================
    // Life cycle
    // =====================================================================================

    /** Starts the Pusher stand-in and the HTTP server, then loads the seed. */
    public synchronized void start() throws IOException {
        if (server != null) return;
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        pusher.start();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = handle(request);
                // An attachment upload takes as long as setUploadDuration says (a slow network).
                if (uploadMillis > 0 && String.valueOf(request.getPath()).contains("/AddJobAttachments")) {
                    response.setHeadersDelay(uploadMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                return response;
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        root = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/";
        reset();
    }

    public synchronized void stop() throws IOException {
        if (server == null) return;
        server.shutdown();
        server = null;
        pusher.stop();
    }

    /** Puts the state back to the seed (tokens, files and records cleared). */
    public synchronized void reset() {
        state = gson.fromJson(resolveSeed(JsonParser.parseString(seedText)), Seed.class);
        uploadMillis = 0;
        accessTokens.clear();
        refreshTokens.clear();
        files.clear();
        positions.clear();
        locationStatusUpdates.clear();
        feedback.clear();
        serviceRequests.clear();
        smsOutbox.clear();
        nextJobId = 1;
        nextContainerId = 1;
        for (Job j : state.jobs) {
            nextJobId = Math.max(nextJobId, j.id + 1);
            for (Container c : j.containers) {
                c.jobId = j.id;
                nextContainerId = Math.max(nextContainerId, parseInt(c.id, 0) + 1);
            }
            if (j.jobStatusLabel == null || j.jobStatusLabel.isEmpty()) j.jobStatusLabel = statusLabel(j.jobStatus);
        }
    }

    /** Base URL for the app's Retrofit clients: http://<loopback>:<port>/api/ */
    public String baseUrl() {
        return root + "api/";
    }

    /** The server's root URL (files, pages and createpdf live here). */
    public String rootUrl() {
        return root;
    }

    /** The Pusher stand-in this backend publishes on (host(), port(), appKey()). */
    public PusherStandIn pusher() {
        return pusher;
    }

    // =====================================================================================
    // Hooks for tests: the server side's own actions and what it recorded
    // =====================================================================================

    /** How long each attachment upload (AddJobAttachments) takes from now on, as over a slow network. */
    public void setUploadDuration(Duration duration) {
        uploadMillis = duration.toMillis();
    }

    /** Makes every access token issued so far expired (refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        for (Session s : accessTokens.values()) s.expiresAt = 0;
    }

    /**
     * The controller assigns a new job to a driver. jobJson holds NewJobEntity fields (and optionally
     * "containers", "manifest"); id, owner, status and received time are set here. Publishes
     * new-driver-job on driver-new-job-<driverDetailId>. Returns the job id.
     */
    public synchronized int publishJob(String driverDetailId, String jobJson) {
        Driver d = driverByDetailId(driverDetailId);
        Job j = newJob(jobJson);
        j.driverDetailId = d.driverDetailId;
        j.tenantId = d.tenantId;
        setStatus(j, 1);
        j.isBroadcastTripcard = false;
        state.jobs.add(j);
        JsonObject data = new JsonObject();
        data.addProperty("jobStatus", j.jobStatus);
        data.addProperty("jobId", j.id);
        pusher.publish("driver-new-job-" + d.driverDetailId, "new-driver-job", data);
        return j.id;
    }

    /**
     * The controller broadcasts a job to every driver of a tenant (status 5, taken by the first
     * driver who acknowledges it). Publishes new-driver-job with jobStatus 5 to each of them.
     */
    public synchronized int broadcastJob(int tenantId, String jobJson) {
        Job j = newJob(jobJson);
        j.driverDetailId = null;
        j.tenantId = tenantId;
        setStatus(j, 5);
        j.isBroadcastTripcard = true;
        state.jobs.add(j);
        for (Driver d : state.drivers) {
            if (d.tenantId != tenantId || d.deleted) continue;
            JsonObject data = new JsonObject();
            data.addProperty("jobStatus", 5);
            data.addProperty("jobId", j.id);
            pusher.publish("driver-new-job-" + d.driverDetailId, "new-driver-job", data);
        }
        return j.id;
    }

    /** The controller edits a job: fieldsJson is merged over it. Publishes update-driver-job. */
    public synchronized void updateJob(int jobId, String fieldsJson) {
        Job j = jobById(jobId);
        if (j == null) throw new IllegalArgumentException("no job " + jobId);
        JsonObject tree = gson.toJsonTree(j).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(fieldsJson).getAsJsonObject().entrySet()) {
            tree.add(e.getKey(), e.getValue());
        }
        Job merged = gson.fromJson(tree, Job.class);
        merged.id = j.id;
        for (Container c : merged.containers) c.jobId = j.id;
        state.jobs.set(state.jobs.indexOf(j), merged);
        for (String id : audience(merged)) {
            pusher.publish("driver-job-updated-" + id, "update-driver-job", out.toJson(merged));
        }
    }

    /** The controller ends a job. Publishes controller-ended-job on driver-scheduling-<id>. */
    public synchronized void endJobByController(int jobId) {
        Job j = jobById(jobId);
        if (j == null) throw new IllegalArgumentException("no job " + jobId);
        setStatus(j, 4);
        j.jobEndDateTime = now();
        recordVehicleTypes(j);
        for (String id : audience(j)) {
            pusher.publish("driver-scheduling-" + id, "controller-ended-job", jobIdData(jobId));
        }
    }

    /** The controller deletes (unassigns) a job. Publishes delete-driver-job on driver-scheduling-<id>. */
    public synchronized void deleteJob(int jobId) {
        Job j = jobById(jobId);
        if (j == null) throw new IllegalArgumentException("no job " + jobId);
        List<String> audience = audience(j);
        state.jobs.remove(j);
        for (String id : audience) {
            pusher.publish("driver-scheduling-" + id, "delete-driver-job", jobIdData(jobId));
        }
    }

    /** Releases a new Android version. Publishes hcs-app-releases on hcs-app-releases. */
    public synchronized void setReleasedVersion(String versionCode, String versionName, boolean requireUpdate) {
        JsonObject android = state.appRelease.has("android") ? state.appRelease.getAsJsonObject("android") : new JsonObject();
        android.addProperty("versionCode", versionCode);
        android.addProperty("versionName", versionName);
        android.addProperty("versionDate", LocalDate.now().format(DATE));
        android.addProperty("versionRequireUpdate", requireUpdate ? "True" : "False");
        state.appRelease.add("android", android);
        JsonObject ios = state.appRelease.has("ios") ? state.appRelease.getAsJsonObject("ios") : new JsonObject();
        JsonObject event = new JsonObject();
        event.add("Android_VersionCode", android.get("versionCode"));
        event.add("Android_VersionDate", android.get("versionDate"));
        event.add("Android_VersionName", android.get("versionName"));
        event.add("Android_VersionRequireUpdate", android.get("versionRequireUpdate"));
        event.add("IOS_VersionCode", orNull(ios.get("versionCode")));
        event.add("IOS_VersionDate", orNull(ios.get("versionDate")));
        event.add("IOS_VersionName", orNull(ios.get("versionName")));
        event.add("IOS_VersionRequireUpdate", orNull(ios.get("versionRequireUpdate")));
        pusher.publish("hcs-app-releases", "hcs-app-releases", event);
    }

    /**
     * The controller assigns a prime mover to a driver (taking it from whoever had it). Publishes
     * new-prime-mover-assigned on prime-mover-<id> to both drivers concerned.
     */
    public synchronized void assignPrimeMover(String driverDetailId, String number) {
        Driver d = driverByDetailId(driverDetailId);
        PrimeMover pm = primeMover(number);
        if (pm == null) throw new IllegalArgumentException("no prime mover " + number);
        movePrimeMover(d, pm);
        JsonObject data = new JsonObject();
        data.addProperty("primeMoverNo", pm.number);
        pusher.publish("prime-mover-" + d.driverDetailId, "new-prime-mover-assigned", data);
    }

    /** The controller sets a driver's password. Publishes change-password on driver-scheduling-<id>. */
    public synchronized void setDriverPassword(String driverDetailId, String password, boolean mustReset) {
        Driver d = driverByDetailId(driverDetailId);
        d.password = password;
        d.shouldResetPassword = mustReset;
        publishPasswordChanged(d);
    }

    /**
     * The driver opens the confirmation sent to the new number: the pending phone number change
     * (ProfileApiService/UpdatePhoneNumber) takes effect. Publishes change-mobile-number. False when
     * nothing is pending.
     */
    public synchronized boolean confirmPhoneNumberChange(String driverDetailId) {
        Driver d = driverByDetailId(driverDetailId);
        if (d.pendingPhoneNumber == null) return false;
        d.phoneNumber = d.pendingPhoneNumber;
        if (d.pendingPhoneCode != null) d.phoneCode = d.pendingPhoneCode;
        d.pendingPhoneNumber = null;
        d.pendingPhoneCode = null;
        JsonObject data = new JsonObject();
        data.addProperty("phoneNumber", d.phoneNumber);
        pusher.publish("driver-scheduling-" + d.driverDetailId, "change-mobile-number", data);
        return true;
    }

    /** The last code texted to this phone number (forgot password / phone change), or null. */
    public String lastCodeSentTo(String phoneNumber) {
        String wanted = digits(phoneNumber);
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            JsonObject sms = smsOutbox.get(i);
            if (phoneMatches(wanted, sms.get("phoneCode").getAsString(), sms.get("phoneNumber").getAsString())) {
                return sms.get("code").getAsString();
            }
        }
        return null;
    }

    /** GPS points received (driverDetailId, latitude, longitude, direction, time). */
    public List<JsonObject> positions() {
        return new ArrayList<>(positions);
    }

    /** Location steps reported (jobId, driverDetailId, locationStatus, time). */
    public List<JsonObject> locationStatusUpdates() {
        return new ArrayList<>(locationStatusUpdates);
    }

    /** Feedback received (driverDetailId, happiness, feedback, language, time). */
    public List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Service requests received. */
    public List<JsonObject> serviceRequests() {
        return new ArrayList<>(serviceRequests);
    }

    /** Text messages "sent" (phoneCode, phoneNumber, code, purpose, time). */
    public List<JsonObject> smsOutbox() {
        return new ArrayList<>(smsOutbox);
    }

    /** A job as the app receives it (NewJobEntity JSON), or null. */
    public synchronized JsonObject job(int jobId) {
        Job j = jobById(jobId);
        return j == null ? null : out.toJsonTree(j).getAsJsonObject();
    }

    /** A driver's profile as the app receives it (NewDriverProfileEntity JSON). */
    public synchronized JsonObject profile(String driverDetailId) {
        return profileOf(driverByDetailId(driverDetailId));
    }

    /** A job's attachments as the app receives them (AttachmentEntity JSON). */
    public synchronized List<JsonObject> attachments(int jobId) {
        List<JsonObject> list = new ArrayList<>();
        Job j = jobById(jobId);
        if (j != null) for (Attachment a : j.attachments) list.add(out.toJsonTree(a).getAsJsonObject());
        return list;
    }

    /** The bytes of an uploaded or generated file (the last path segment of its URL), or null. */
    public synchronized byte[] file(String fileUrlOrId) {
        String id = fileUrlOrId.substring(fileUrlOrId.lastIndexOf('/') + 1);
        StoredFile f = files.get(id);
        return f == null ? null : f.bytes.clone();
    }

    // =====================================================================================
    // Dispatch
    // =====================================================================================

    private synchronized MockResponse handle(RecordedRequest req) {
        HttpUrl url = req.getRequestUrl();
        String path = url == null ? "/" : url.encodedPath();
        String method = req.getMethod() == null ? "GET" : req.getMethod();
        try {
            if (path.startsWith(API)) {
                return api(method, path.substring(API.length()), req, url);
            }
            if (path.startsWith("/files/") && method.equals("GET")) {
                StoredFile f = files.get(path.substring("/files/".length()));
                if (f == null) throw new ApiError(404, "File not found", null);
                return new MockResponse().setHeader("Content-Type", f.contentType).setBody(new Buffer().write(f.bytes));
            }
            if (path.startsWith("/pages/") && method.equals("GET")) {
                String page = state.pages.get(path.substring("/pages/".length()));
                if (page == null) throw new ApiError(404, "Page not found", null);
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(page);
            }
            if (path.equals("/createpdf") && method.equals("POST")) {
                return createPdf(req);
            }
            throw new ApiError(404, "No such endpoint: " + method + " " + path, null);
        } catch (ApiError e) {
            return error(e);
        } catch (RuntimeException e) {
            return error(new ApiError(500, "An internal error occurred during your request!", String.valueOf(e)));
        }
    }

    private MockResponse api(String method, String path, RecordedRequest req, HttpUrl url) {
        String svc = "services/dms-mobile-api/";
        if (path.startsWith(svc)) {
            String p = path.substring(svc.length());
            switch (method + " " + p) {
                // ---- public ----
                case "POST ProfileApiService/SendPasswordResetCode": return sendPasswordResetCode(req);
                case "POST ProfileApiService/VerifyResetCode": return verifyResetCode(req);
                case "GET ConstantApiService/PhoneCountryCodes": return json(state.phoneCodes);
                case "GET ConstantApiService/GetCompanies": return companies();
                case "GET ConstantApiService/PasswordComplexity": return passwordComplexity(req, url);
                case "GET SupportApiService/GetAllAppReleasesSettings": return releasedVersion();
                case "GET SupportApiService/Legals": return legals();
                default: break;
            }
            Driver d = requireDriver(req);
            switch (method + " " + p) {
                case "POST DriverApiService/Profile": return json(driverInfo(d));
                case "POST DriverApiService/Shift": return shift(d, body(req));
                case "GET JobApiService/Jobs": return jobs(d);
                case "GET JobApiService/Job": return job(d, intParam(url, "jobId"));
                case "POST JobApiService/Acknowledge": return acknowledge(d, body(req));
                case "POST JobApiService/StartJob": return startJob(d, body(req));
                case "POST JobApiService/EndJob": return endJob(d, body(req));
                case "POST JobApiService/UpdateJobLocationStatus": return updateLocationStatus(d, body(req));
                case "GET JobApiService/GetContainerList": return containerList(d, intParam(url, "jobId"));
                case "GET JobApiService/GetContainerTypeAndSizeListForExportTripCard":
                    return containerTypes(d, intParam(url, "jobId"), Boolean.parseBoolean(url.queryParameter("isDoubleMount")));
                case "GET JobApiService/GetContainerTypeAndSizeByContainerNumber":
                    return containerInfo(url.queryParameter("containerNumber"));
                case "POST JobApiService/UpdateContainerContainerNumber": return updateContainerNumber(d, body(req));
                case "POST JobApiService/UpdateContainerSealNumber": return updateSealNumber(d, body(req));
                case "POST JobApiService/AssignTrailer": return assignTrailer(d, body(req));
                case "POST JobApiService/UpdateJobDetail": return updateJobDetail(d, body(req));
                case "POST JobApiService/SaveVoiceInputContainerLog": return common(true, null);
                case "GET JobApiService/GetJobAttachments": return jobAttachments(d, intParam(url, "jobId"));
                case "POST JobApiService/AddJobAttachments": return addJobAttachment(d, req);
                case "DELETE JobApiService/DeleteJobAttachment":
                    return deleteJobAttachment(d, intParam(url, "jobId"), url.queryParameter("fileId"));
                case "POST AttachmentApiService/AddEpodAttachments": return addEpod(d, body(req));
                case "GET HistoryApiService/GetDoneTripsForCurrentShift": return doneTrips(d);
                case "GET HistoryApiService/RecordsForDate":
                    return recordsForDate(d, intParam(url, "Year"), intParam(url, "Month"), intParam(url, "Day"));
                case "GET HistoryApiService/RecordsForMonthly":
                    return recordsForMonth(d, intParam(url, "Year"), intParam(url, "Month"));
                case "POST ProfileApiService/CheckUser": return checkUser(d, body(req));
                case "POST ProfileApiService/UpdatePhoneNumber": return updatePhoneNumber(d, body(req));
                case "POST ProfileApiService/UpdatePicture": return updatePicture(d, req);
                case "POST ProfileApiService/ChangeUserPassword": return changeUserPassword(d, body(req));
                case "PUT PrimeMoverApiService/UpdateAssignedPrimeMoverNumber":
                    return updatePrimeMover(d, url.queryParameter("primeMoverNumber"), url.queryParameter("forceUpdate"));
                case "PUT TrailerApiService/UpdateAssignedTrailerNumber":
                    return updateTrailer(d, url.queryParameter("trailerNumber"), url.queryParameter("forceUpdate"));
                case "GET PrimeMoverApiService/GetPrimeMoverNumberSuggestions":
                    return primeMoverSuggestions(url.queryParameter("SearchTerm"));
                case "GET TrailerApiService/GetTrailerNumberSuggestions":
                    return trailerSuggestions(url.queryParameter("SearchTerm"));
                case "POST LocationApiService/SendGps": return sendGps(d, body(req));
                case "GET DriverServices/GetAllServices": return json(state.services);
                case "POST DriverServices/SendServiceRequest": return serviceRequest(d, body(req));
                default: throw new ApiError(404, "No such endpoint: " + method + " " + path, null);
            }
        }
        switch (method + " " + path) {
            case "POST TokenAuth/Authenticate": return authenticate(req);
            case "POST TokenAuth/RefreshToken": return refreshToken(req, url.queryParameter("refreshToken"));
            case "POST TokenAuth/ResetPasswordAndReturnToken": return resetPasswordAndReturnToken(req);
            case "POST Password/reset": return passwordResetWithCode(body(req));
            case "GET Support/legals": return legals();
            case "GET Support/frequently-asked-questions": return faq();
            default: break;
        }
        Driver d = requireDriver(req);
        switch (method + " " + path) {
            case "POST Password/change-password": return changePasswordConfirmed(d, body(req));
            case "POST Driver/update-mobile-number": return updatePhoneNumber(d, body(req));
            case "POST Driver/delete-account": return deleteAccount(d);
            case "POST Feedback/send": return sendFeedback(d, body(req), url.queryParameter("q"));
            default: throw new ApiError(404, "No such endpoint: " + method + " " + path, null);
        }
    }

    // =====================================================================================
    // TokenAuth
    // =====================================================================================

    private MockResponse authenticate(RecordedRequest req) {
        JsonObject b = body(req);
        String user = str(b, "userNameOrEmailAddress");
        String password = str(b, "password");
        List<String> missing = new ArrayList<>();
        if (user == null || user.isBlank()) missing.add("userNameOrEmailAddress");
        if (password == null || password.isEmpty()) missing.add("password");
        if (!missing.isEmpty()) {
            StringBuilder details = new StringBuilder("The following errors were detected during validation.");
            for (String m : missing) details.append("\n - The ").append(m).append(" field is required.");
            throw new ApiError(400, "Your request is not valid!", details.toString(), missing, false);
        }
        Integer tenantId = tenantHeader(req);
        String wanted = digits(user);
        Driver found = null;
        for (Driver d : state.drivers) {
            if (tenantId != null && d.tenantId != tenantId) continue;
            if (!phoneMatches(wanted, d.phoneCode, d.phoneNumber)) continue;
            if (password.equals(d.password)) {
                found = d;
                break;
            }
        }
        if (found == null) throw new ApiError(400, "Login failed!", "Invalid user name or password");
        if (found.deleted || !found.status) {
            throw new ApiError(400, "Login failed!", "The user account is not active. Please contact your company.");
        }
        JsonObject result;
        if (found.shouldResetPassword) {
            found.passwordResetCode = randomCode(10);
            result = new JsonObject();
            result.add("accessToken", JsonNull.INSTANCE);
            result.add("encryptedAccessToken", JsonNull.INSTANCE);
            result.add("refreshToken", JsonNull.INSTANCE);
            result.addProperty("shouldResetPassword", true);
            result.addProperty("requiresTwoFactorVerification", false);
            result.addProperty("passwordResetCode", found.passwordResetCode);
            result.addProperty("userId", found.userId);
        } else {
            result = issueTokens(found);
        }
        return json(abpOk(result));
    }

    private MockResponse refreshToken(RecordedRequest req, String token) {
        Long userId = token == null ? null : refreshTokens.get(token);
        Driver d = userId == null ? null : driverByUserId(userId);
        if (d == null || d.deleted) {
            throw new ApiError(401, "Invalid refresh token", "The refresh token is unknown or was revoked.", List.of(), true);
        }
        Integer tenantId = tenantHeader(req);
        if (tenantId != null && tenantId != 0 && tenantId != d.tenantId) {
            throw new ApiError(401, "Invalid refresh token", "The refresh token belongs to another tenant.", List.of(), true);
        }
        refreshTokens.remove(token);
        JsonObject tokens = issueTokens(d);
        JsonObject result = new JsonObject();
        result.add("accessToken", tokens.get("accessToken"));
        result.add("encryptedAccessToken", tokens.get("encryptedAccessToken"));
        result.add("refreshToken", tokens.get("refreshToken"));
        result.add("expireInSeconds", tokens.get("expireInSeconds"));
        return json(abpOk(result));
    }

    /** Used both after sign-in with shouldResetPassword and after a verified forgot-password code. */
    private MockResponse resetPasswordAndReturnToken(RecordedRequest req) {
        JsonObject b = body(req);
        long userId = b.has("userId") ? b.get("userId").getAsLong() : -1;
        String code = str(b, "resetCode");
        String password = str(b, "password");
        Driver d = driverByUserId(userId);
        Integer tenantId = tenantHeader(req);
        if (d == null || d.deleted || (tenantId != null && tenantId != 0 && tenantId != d.tenantId)) {
            throw new ApiError(400, "Password reset failed", "There is no user with id " + userId + ".");
        }
        boolean codeOk = code != null && !code.isEmpty()
                && (code.equals(d.passwordResetCode) || (d.verificationCodeVerified && code.equals(d.verificationCode)));
        if (!codeOk) throw new ApiError(400, "Password reset failed", "Invalid password reset code.");
        String broken = brokenRules(tenant(d.tenantId).passwordComplexity, password);
        if (broken != null) throw new ApiError(400, "Password does not meet the rules", broken, List.of("password"), false);
        d.password = password;
        d.shouldResetPassword = false;
        d.passwordResetCode = null;
        d.verificationCode = null;
        d.verificationCodeVerified = false;
        publishPasswordChanged(d);
        return json(abpOk(issueTokens(d)));
    }

    private JsonObject issueTokens(Driver d) {
        // These tokens are opaque random strings that only mean something as keys of accessTokens
        // and refreshTokens. An ABP token endpoint issues signed JWTs instead, so nothing here can
        // be decoded by a client.
        String access = "at." + UUID.randomUUID();
        String refresh = "rt." + UUID.randomUUID();
        accessTokens.put(access, new Session(d.userId, System.currentTimeMillis() + accessTokenLifetime.toMillis()));
        refreshTokens.put(refresh, d.userId);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", access);
        // Here encryptedAccessToken is only the Base64 of the access token and can be read
        // straight back. ABP's token endpoint encrypts it with its string cipher.
        o.addProperty("encryptedAccessToken", Base64.getEncoder().encodeToString(access.getBytes(StandardCharsets.UTF_8)));
        o.addProperty("refreshToken", refresh);
        o.addProperty("expireInSeconds", accessTokenLifetime.getSeconds());
        o.addProperty("shouldResetPassword", false);
        o.addProperty("requiresTwoFactorVerification", false);
        o.add("passwordResetCode", JsonNull.INSTANCE);
        o.addProperty("userId", d.userId);
        return o;
    }

    private Driver requireDriver(RecordedRequest req) {
        String header = req.getHeader("Authorization");
        if (header == null || header.isBlank()) {
            throw new ApiError(401, "Current user did not login to the application!", null, List.of(), true);
        }
        String token = header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header.trim();
        Session s = accessTokens.get(token);
        if (s == null) throw new ApiError(401, "Current user did not login to the application!", "Unknown access token.", List.of(), true);
        if (System.currentTimeMillis() >= s.expiresAt) {
            throw new ApiError(401, "Current user did not login to the application!", "The access token has expired.", List.of(), true);
        }
        Driver d = driverByUserId(s.userId);
        if (d == null || d.deleted) throw new ApiError(401, "Current user did not login to the application!", null, List.of(), true);
        return d;
    }

    // =====================================================================================
    // Forgot password, password and phone changes
    // =====================================================================================

    private MockResponse sendPasswordResetCode(RecordedRequest req) {
        JsonObject b = body(req);
        String phone = str(b, "phoneNumber");
        String tenantCode = str(b, "tenantCode");
        JsonObject r = new JsonObject();
        r.add("userId", JsonNull.INSTANCE);
        r.addProperty("tenantId", 0);
        r.addProperty("tenantCode", tenantCode);
        Tenant t = null;
        for (Tenant x : state.tenants) if (x.code.equalsIgnoreCase(tenantCode == null ? "" : tenantCode.trim())) t = x;
        if (t == null) {
            r.addProperty("success", false);
            r.addProperty("message", "Company ID " + tenantCode + " was not found.");
            return json(r);
        }
        r.addProperty("tenantId", t.id);
        Driver d = null;
        for (Driver x : state.drivers) {
            if (x.tenantId == t.id && !x.deleted && phoneMatches(digits(phone), x.phoneCode, x.phoneNumber)) d = x;
        }
        if (d == null) {
            r.addProperty("success", false);
            r.addProperty("message", "No driver of " + t.code + " is registered with this phone number.");
            return json(r);
        }
        d.verificationCode = randomDigits(6);
        d.verificationCodeVerified = false;
        sendSms(d.phoneCode, d.phoneNumber, d.verificationCode, "forgot-password");
        r.addProperty("userId", d.userId);
        r.addProperty("success", true);
        r.addProperty("message", "A verification code was sent to " + d.phoneCode + d.phoneNumber + ".");
        return json(r);
    }

    private MockResponse verifyResetCode(RecordedRequest req) {
        JsonObject b = body(req);
        long userId = b.has("userId") ? b.get("userId").getAsLong() : -1;
        String code = str(b, "verificationCode");
        Driver d = driverByUserId(userId);
        Integer tenantId = tenantHeader(req);
        JsonObject r = new JsonObject();
        r.addProperty("userId", userId);
        r.addProperty("verificationCode", code == null ? "" : code);
        boolean ok = d != null && !d.deleted && (tenantId == null || tenantId == 0 || tenantId == d.tenantId)
                && d.verificationCode != null && d.verificationCode.equals(code);
        if (ok) d.verificationCodeVerified = true;
        r.addProperty("success", ok);
        r.addProperty("message", ok ? "" : "The verification code is not valid.");
        return json(r);
    }

    /** AuthenticationService Password/reset: phone number + texted code + new password. */
    private MockResponse passwordResetWithCode(JsonObject b) {
        String phone = (str(b, "countryCode") == null ? "" : str(b, "countryCode")) + str(b, "phoneNumber");
        String code = str(b, "code");
        String password = str(b, "password");
        Driver d = null;
        for (Driver x : state.drivers) {
            if (!x.deleted && phoneMatches(digits(phone), x.phoneCode, x.phoneNumber) && x.verificationCode != null
                    && x.verificationCode.equals(code)) d = x;
        }
        if (d == null) return common(false, "The verification code is not valid.");
        if (password == null || !password.equals(str(b, "passwordConfirm"))) return common(false, "The passwords do not match.");
        String broken = brokenRules(tenant(d.tenantId).passwordComplexity, password);
        if (broken != null) return common(false, broken);
        d.password = password;
        d.shouldResetPassword = false;
        d.verificationCode = null;
        d.verificationCodeVerified = false;
        publishPasswordChanged(d);
        return common(true, "Your password has been reset.");
    }

    private MockResponse changeUserPassword(Driver d, JsonObject b) {
        return changePassword(d, str(b, "currentPassword"), str(b, "newPassword"), str(b, "newPassword"));
    }

    private MockResponse changePasswordConfirmed(Driver d, JsonObject b) {
        return changePassword(d, str(b, "oldPassword"), str(b, "password"), str(b, "passwordConfirm"));
    }

    private MockResponse changePassword(Driver d, String current, String next, String confirm) {
        if (current == null || !current.equals(d.password)) return common(false, "The current password is incorrect.");
        if (next == null || !next.equals(confirm)) return common(false, "The passwords do not match.");
        if (next.equals(d.password)) return common(false, "The new password must differ from the current one.");
        String broken = brokenRules(tenant(d.tenantId).passwordComplexity, next);
        if (broken != null) return common(false, broken);
        d.password = next;
        publishPasswordChanged(d);
        return common(true, "Your password has been changed.");
    }

    private MockResponse checkUser(Driver d, JsonObject b) {
        String phone = str(b, "phoneNumber");
        if (phone == null) phone = "";
        Driver other = driverWithPhone(digits(phone), d);
        if (other != null) return common(true, "This phone number is used by another account.");
        if (phoneMatches(digits(phone), d.phoneCode, d.phoneNumber)) return common(false, "This is your current phone number.");
        return common(false, null);
    }

    /** Starts a phone number change: a code goes to the new number; confirmPhoneNumberChange applies it. */
    private MockResponse updatePhoneNumber(Driver d, JsonObject b) {
        String phone = str(b, "phoneNumber");
        if (phone == null || digits(phone).isEmpty()) {
            throw new ApiError(400, "Your request is not valid!", "The phoneNumber field is required.", List.of("phoneNumber"), false);
        }
        if (driverWithPhone(digits(phone), d) != null) {
            throw new ApiError(400, "This phone number is used by another account.", null);
        }
        String code = d.phoneCode;
        String number = phone.trim();
        if (number.startsWith("+")) {
            for (JsonObject pc : state.phoneCodes) {
                String calling = pc.get("callingCode").getAsString();
                if (number.startsWith(calling)) {
                    code = calling;
                    number = number.substring(calling.length()).trim();
                    break;
                }
            }
        }
        d.pendingPhoneNumber = number;
        d.pendingPhoneCode = code;
        sendSms(code, number, randomDigits(6), "change-phone-number");
        return common(true, "A confirmation was sent to " + code + number + ".");
    }

    private MockResponse deleteAccount(Driver d) {
        d.deleted = true;
        accessTokens.values().removeIf(s -> s.userId == d.userId);
        refreshTokens.values().removeIf(u -> u == d.userId);
        return common(true, "Your account has been deleted.");
    }

    private MockResponse updatePicture(Driver d, RecordedRequest req) {
        Map<String, Part> parts = multipart(req);
        Part p = parts.get("filecontent");
        if (p == null || p.bytes.length == 0) {
            throw new ApiError(400, "Your request is not valid!", "The FileContent part is required.", List.of("FileContent"), false);
        }
        storeFile(p.fileName, p.contentType, p.bytes);
        // The app shows profile pictures from Base64 image bytes (profile and upload reply alike).
        d.profileImage = Base64.getEncoder().encodeToString(p.bytes);
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("image", d.profileImage);
        return json(r);
    }

    // =====================================================================================
    // Profile, shift, vehicles, GPS
    // =====================================================================================

    private JsonObject driverInfo(Driver d) {
        JsonObject r = new JsonObject();
        r.add("driverInfo", profileOf(d));
        return r;
    }

    private JsonObject profileOf(Driver d) {
        Tenant t = tenant(d.tenantId);
        PrimeMover pm = primeMover(d.primeMoverNo);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("message", JsonNull.INSTANCE);
        o.addProperty("driverDetailId", d.driverDetailId);
        o.addProperty("role", d.role);
        o.addProperty("userId", d.userId);
        o.addProperty("companyId", t.id);
        o.addProperty("companyName", t.name);
        o.addProperty("companyTypeId", t.companyTypeId);
        o.addProperty("companyType", t.companyType);
        o.addProperty("companyUniqueEntityNumber", t.companyUniqueEntityNumber);
        o.addProperty("companyAddress", t.companyAddress);
        o.addProperty("companyContactNumber", t.companyContactNumber);
        o.addProperty("companyLogo", t.companyLogo);
        o.addProperty("userName", d.phoneCode + d.phoneNumber);
        o.addProperty("fullName", d.fullName);
        o.addProperty("phoneNumber", d.phoneNumber);
        o.addProperty("identityNumber", d.identityNumber);
        o.addProperty("nationality", d.nationality);
        o.addProperty("profileImage", d.profileImage);
        o.addProperty("primeMoverNo", d.primeMoverNo);
        o.addProperty("trailerNo", d.trailerNo);
        o.addProperty("primeMoverModel", pm == null ? null : pm.model);
        o.addProperty("primeMoverPayload", pm == null ? null : pm.payload);
        o.addProperty("primeMoverDateAssigned", pm == null ? null : d.primeMoverDateAssigned);
        o.addProperty("isOnShift", d.isOnShift);
        o.addProperty("status", d.status);
        o.addProperty("territoryId", d.territoryId);
        o.addProperty("territoryName", d.territoryName);
        o.addProperty("isAllowGPSLocationTracking", d.isAllowGPSLocationTracking);
        return o;
    }

    private MockResponse shift(Driver d, JsonObject b) {
        boolean on = b.has("isChangedToOnShift") && b.get("isChangedToOnShift").getAsBoolean();
        PrimeMover pm = primeMover(d.primeMoverNo);
        if (on && pm == null) {
            throw new ApiError(400, "No prime mover assigned", "Please assign a prime mover before going on shift.");
        }
        if (on && !d.isOnShift) d.shiftStartedAt = now();
        if (!on) d.shiftStartedAt = null;
        d.isOnShift = on;
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("deviceId", pm == null ? 0 : pm.deviceId);
        return json(r);
    }

    private MockResponse updatePrimeMover(Driver d, String number, String force) {
        PrimeMover pm = primeMover(number);
        if (pm == null) return common(false, "Prime mover " + number + " is not registered.");
        Driver holder = null;
        for (Driver x : state.drivers) {
            if (x != d && !x.deleted && pm.number.equalsIgnoreCase(nz(x.primeMoverNo))) holder = x;
        }
        if (holder != null && !"true".equalsIgnoreCase(force)) return common(false, "vehicle_already_assigned");
        movePrimeMover(d, pm);
        return common(true, null);
    }

    private void movePrimeMover(Driver d, PrimeMover pm) {
        for (Driver x : state.drivers) {
            if (x != d && pm.number.equalsIgnoreCase(nz(x.primeMoverNo))) {
                x.primeMoverNo = null;
                x.primeMoverDateAssigned = null;
                JsonObject data = new JsonObject();
                data.addProperty("primeMoverNo", "");
                pusher.publish("prime-mover-" + x.driverDetailId, "new-prime-mover-assigned", data);
            }
        }
        if (!pm.number.equals(d.primeMoverNo)) d.primeMoverDateAssigned = LocalDate.now().format(DATE);
        d.primeMoverNo = pm.number;
    }

    private MockResponse updateTrailer(Driver d, String number, String force) {
        if (number == null || number.isBlank()) {
            d.trailerNo = null;
            return common(true, null);
        }
        if (number.equals("Linked")) {
            d.trailerNo = number;
            return common(true, null);
        }
        Trailer t = trailer(number);
        if (t == null) return common(false, "Trailer " + number + " is not registered.");
        Driver holder = null;
        for (Driver x : state.drivers) {
            if (x != d && !x.deleted && t.number.equalsIgnoreCase(nz(x.trailerNo))) holder = x;
        }
        if (holder != null && !"true".equalsIgnoreCase(force)) return common(false, "vehicle_already_assigned");
        if (holder != null) holder.trailerNo = null;
        d.trailerNo = t.number;
        return common(true, null);
    }

    private MockResponse primeMoverSuggestions(String term) {
        JsonArray a = new JsonArray();
        String t = term == null ? "" : term.trim().toLowerCase(Locale.ROOT);
        for (PrimeMover pm : state.primeMovers) {
            if (pm.number.toLowerCase(Locale.ROOT).contains(t)) a.add(pm.number);
        }
        return json(a);
    }

    private MockResponse trailerSuggestions(String term) {
        String t = term == null ? "" : term.trim().toLowerCase(Locale.ROOT);
        JsonArray a = new JsonArray();
        for (Trailer tr : state.trailers) {
            if (tr.number.toLowerCase(Locale.ROOT).contains(t)) a.add(tr.number);
        }
        JsonObject r = new JsonObject();
        r.addProperty("isEmptySearchTerm", t.isEmpty());
        r.addProperty("success", true);
        r.add("suggestedTrailerNumbers", a);
        return json(r);
    }

    private MockResponse sendGps(Driver d, JsonObject b) {
        double lat = num(b, "Latitude");
        double lng = num(b, "Longitude");
        if (!d.isAllowGPSLocationTracking) return common(false, "Location tracking is turned off for this driver.");
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return common(false, "Invalid coordinates.");
        JsonObject p = new JsonObject();
        p.addProperty("driverDetailId", d.driverDetailId);
        p.addProperty("latitude", lat);
        p.addProperty("longitude", lng);
        p.addProperty("direction", num(b, "direction"));
        p.addProperty("time", now());
        positions.add(p);
        return common(true, null);
    }

    // =====================================================================================
    // Jobs
    // =====================================================================================

    private MockResponse jobs(Driver d) {
        List<Job> list = new ArrayList<>();
        for (Job j : state.jobs) {
            boolean mine = d.driverDetailId.equals(j.driverDetailId) && j.jobStatus >= 1 && j.jobStatus <= 3;
            boolean open = j.jobStatus == 5 && j.driverDetailId == null && j.tenantId == d.tenantId;
            if (mine || open) list.add(j);
        }
        list.sort(Comparator.comparingInt((Job j) -> j.assignmentSequence).thenComparingInt(j -> j.id));
        JsonObject r = new JsonObject();
        r.add("jobs", out.toJsonTree(list));
        return json(r);
    }

    private MockResponse job(Driver d, int jobId) {
        Job j = visibleJob(d, jobId);
        JsonObject r = new JsonObject();
        r.add("job", out.toJsonTree(j));
        return json(r);
    }

    private MockResponse acknowledge(Driver d, JsonObject b) {
        Job j = visibleJob(d, intField(b, "jobId"));
        switch (j.jobStatus) {
            case 5:
                j.driverDetailId = d.driverDetailId;
                if (j.jobReceivedDateTime == null || j.jobReceivedDateTime.isEmpty()) j.jobReceivedDateTime = now();
                j.jobAcknowledgedDateTime = now();
                setStatus(j, 2);
                for (Driver x : state.drivers) {
                    if (x != d && x.tenantId == j.tenantId && !x.deleted) {
                        pusher.publish("driver-scheduling-" + x.driverDetailId, "delete-driver-job", jobIdData(j.id));
                    }
                }
                break;
            case 0:
            case 1:
                j.jobAcknowledgedDateTime = now();
                setStatus(j, 2);
                break;
            case 2:
                break;
            case 3:
                throw new ApiError(400, "The job has already started.", null);
            default:
                throw new ApiError(400, "The job has already ended.", null);
        }
        return common(true, null);
    }

    private MockResponse startJob(Driver d, JsonObject b) {
        Job j = visibleJob(d, intField(b, "jobId"));
        switch (j.jobStatus) {
            case 2:
                break;
            case 3:
                return common(false, "The job has already started.");
            case 4:
                return common(false, "The job has already ended.");
            default:
                return common(false, "Please acknowledge the job before starting it.");
        }
        setStatus(j, 3);
        j.jobStartDateTime = now();
        j.locationStatus = "";
        PrimeMover pm = primeMover(d.primeMoverNo);
        if (pm != null) j.assignedPrimeMoverId = pm.id;
        return common(true, "Trip started.");
    }

    private MockResponse endJob(Driver d, JsonObject b) {
        Job j = visibleJob(d, intField(b, "jobId"));
        if (j.jobStatus == 4) throw new ApiError(400, "The job has already ended.", null);
        if (j.jobStatus != 3) throw new ApiError(400, "The job has not started.", null);
        if (Boolean.TRUE.equals(j.isEpodRequired) && j.epodUrl == null) {
            throw new ApiError(400, "e-POD required", "Please upload the e-POD before ending the job.");
        }
        setStatus(j, 4);
        j.jobEndDateTime = now();
        recordVehicleTypes(j);
        return common(true, null);
    }

    private MockResponse updateLocationStatus(Driver d, JsonObject b) {
        Job j = visibleJob(d, intField(b, "jobId"));
        if (j.jobStatus != 3) throw new ApiError(400, "The job has not started.", null);
        String next;
        switch (nz(j.locationStatus)) {
            case "": next = "FromArrived"; break;
            case "FromArrived": next = "FromLeft"; break;
            case "FromLeft": next = "ToArrived"; break;
            default: throw new ApiError(400, "Already arrived at the drop-off location.", null);
        }
        j.locationStatus = next;
        JsonObject rec = new JsonObject();
        rec.addProperty("jobId", j.id);
        rec.addProperty("driverDetailId", d.driverDetailId);
        rec.addProperty("locationStatus", next);
        rec.addProperty("time", now());
        locationStatusUpdates.add(rec);
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.add("message", JsonNull.INSTANCE);
        r.addProperty("locationStatus", next);
        return json(r);
    }

    private MockResponse doneTrips(Driver d) {
        int count = 0;
        String today = LocalDate.now().format(DATE);
        for (Job j : state.jobs) {
            if (!d.driverDetailId.equals(j.driverDetailId) || j.jobStatus != 4 || nz(j.jobEndDateTime).isEmpty()) continue;
            boolean inShift = d.isOnShift && d.shiftStartedAt != null
                    ? j.jobEndDateTime.compareTo(d.shiftStartedAt) >= 0
                    : j.jobEndDateTime.startsWith(today);
            if (inShift) count++;
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", count);
        r.addProperty("success", true);
        r.add("message", JsonNull.INSTANCE);
        return json(r);
    }

    private MockResponse recordsForDate(Driver d, int year, int month, int day) {
        String date = String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
        JsonArray forms = new JsonArray();
        for (Job j : endedJobsOf(d)) {
            if (!j.jobEndDateTime.startsWith(date)) continue;
            JsonObject f = new JsonObject();
            f.addProperty("tripId", j.jobCode);
            f.addProperty("jobAssignmentId", j.id);
            f.addProperty("tripFormDate", j.jobEndDateTime);
            List<String> numbers = new ArrayList<>();
            List<String> types = new ArrayList<>();
            for (Container c : j.containers) {
                if (!nz(c.containerNumber).isEmpty()) numbers.add(c.containerNumber);
                if (!nz(c.containerTypeAndSize).isEmpty()) types.add(c.containerTypeAndSize);
            }
            f.addProperty("containerNumber", String.join(", ", numbers));
            f.addProperty("containerTypeAndSize", String.join(", ", types));
            f.addProperty("instructions", j.notes);
            f.addProperty("referenceCode", j.jobCode);
            f.addProperty("bookingReference", j.carrierBookingReference);
            f.addProperty("jobStatus", j.jobStatusLabel);
            f.addProperty("isContainerizedJob", j.isContainerizedJob);
            f.addProperty("vehicleTypeName", j.vehicleTypeName);
            f.addProperty("trailerTypeName", j.trailerTypeName);
            forms.add(f);
        }
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.add("tripForms", forms);
        return json(r);
    }

    private MockResponse recordsForMonth(Driver d, int year, int month) {
        String prefix = String.format(Locale.ROOT, "%04d-%02d-", year, month);
        Map<String, Integer> perDay = new java.util.TreeMap<>();
        for (Job j : endedJobsOf(d)) {
            if (j.jobEndDateTime.startsWith(prefix)) perDay.merge(j.jobEndDateTime.substring(0, 10), 1, Integer::sum);
        }
        JsonArray forms = new JsonArray();
        for (Map.Entry<String, Integer> e : perDay.entrySet()) {
            JsonObject f = new JsonObject();
            f.addProperty("tripFormDate", e.getKey());
            f.addProperty("amount", e.getValue());
            forms.add(f);
        }
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("message", "");
        r.add("tripForms", forms);
        return json(r);
    }

    private List<Job> endedJobsOf(Driver d) {
        List<Job> list = new ArrayList<>();
        for (Job j : state.jobs) {
            if (d.driverDetailId.equals(j.driverDetailId) && j.jobStatus == 4 && !nz(j.jobEndDateTime).isEmpty()) list.add(j);
        }
        list.sort(Comparator.comparing((Job j) -> j.jobEndDateTime));
        return list;
    }

    // =====================================================================================
    // Containers
    // =====================================================================================

    private MockResponse containerList(Driver d, int jobId) {
        Job j = visibleJob(d, jobId);
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.add("message", JsonNull.INSTANCE);
        r.add("containers", gson.toJsonTree(j.manifest));
        return json(r);
    }

    private MockResponse containerTypes(Driver d, int jobId, boolean doubleMount) {
        Job j = visibleJob(d, jobId);
        JsonArray a = new JsonArray();
        for (ContainerType t : state.containerTypes) {
            if (doubleMount && !t.isForDoubleMount) continue;
            JsonObject o = containerTypeJson(t);
            boolean selected = false;
            for (Container c : j.containers) if (c.containerTypeAndSizeId == t.id) selected = true;
            o.addProperty("isSelected", selected);
            a.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("containers", a);
        return json(r);
    }

    private MockResponse containerInfo(String containerNumber) {
        String wanted = containerNumber == null ? "" : containerNumber.trim();
        Integer typeId = null;
        Integer tare = null;
        for (JsonObject c : state.containerRegistry) {
            if (c.get("containerNumber").getAsString().equalsIgnoreCase(wanted)) {
                typeId = c.get("containerTypeAndSizeId").getAsInt();
                if (c.has("tareWeight")) tare = c.get("tareWeight").getAsInt();
            }
        }
        if (typeId == null) {
            for (Job j : state.jobs) {
                for (Container c : j.containers) {
                    if (!wanted.isEmpty() && wanted.equalsIgnoreCase(c.containerNumber) && c.containerTypeAndSizeId != 0) {
                        typeId = c.containerTypeAndSizeId;
                        tare = parseInt(c.tareWeight, 0);
                    }
                }
            }
        }
        ContainerType t = typeId == null ? null : containerType(typeId);
        JsonArray a = new JsonArray();
        JsonObject r = new JsonObject();
        if (t != null) {
            JsonObject o = containerTypeJson(t);
            o.addProperty("tareWeight", tare == null ? t.tareWeight : tare);
            a.add(o);
            r.add("message", JsonNull.INSTANCE);
            r.addProperty("success", true);
        } else {
            r.addProperty("message", "No container type is known for " + wanted + ".");
            r.addProperty("success", false);
        }
        r.add("containers", a);
        return json(r);
    }

    private MockResponse updateContainerNumber(Driver d, JsonObject b) {
        Job j = ownJob(d, intField(b, "jobId"));
        Container c = container(j, intField(b, "containerId"));
        String number = str(b, "containerNumber");
        checkContainerNumber(j, number);
        c.containerNumber = number;
        return common(true, null);
    }

    private MockResponse updateSealNumber(Driver d, JsonObject b) {
        Job j = ownJob(d, intField(b, "jobId"));
        Container c = container(j, intField(b, "containerId"));
        c.sealNumber = nz(str(b, "sealNumber"));
        return common(true, null);
    }

    private MockResponse assignTrailer(Driver d, JsonObject b) {
        Job j = ownJob(d, intField(b, "jobId"));
        String number = str(b, "trailerNumber");
        if (number != null && !number.isBlank() && !number.equals("Linked") && trailer(number) == null) {
            throw new ApiError(400, "Trailer " + number + " is not registered.", null);
        }
        for (Container c : j.containers) c.trailerNo = number;
        return common(true, null);
    }

    private MockResponse updateJobDetail(Driver d, JsonObject b) {
        Job j = ownJob(d, intField(b, "jobId"));
        if (j.jobStatus != 2 && j.jobStatus != 3) {
            throw new ApiError(400, "The job cannot be updated", "Only acknowledged or ongoing jobs can be updated.");
        }
        boolean doubleMount = b.has("isDoubleMount") && b.get("isDoubleMount").getAsBoolean();
        int slots = doubleMount ? 2 : 1;
        for (int i = 1; i <= slots; i++) {
            int typeId = intField(b, "container" + i + "TypeAndSize");
            if (typeId != 0) {
                ContainerType t = containerType(typeId);
                if (t == null) throw new ApiError(400, "Unknown container type", "Container type " + typeId + " does not exist.");
                if (doubleMount && !t.isForDoubleMount) {
                    throw new ApiError(400, "Container type cannot be double mounted", t.name + " cannot be carried double mounted.");
                }
            }
            String number = str(b, "container" + i + "No");
            if (number != null && !number.isEmpty()) checkContainerNumber(j, number);
        }
        j.isDoubleMount = doubleMount;
        while (j.containers.size() < slots) {
            Container c = new Container();
            c.id = String.valueOf(nextContainerId++);
            c.jobId = j.id;
            j.containers.add(c);
        }
        while (j.containers.size() > slots) j.containers.remove(j.containers.size() - 1);
        for (int i = 1; i <= slots; i++) {
            Container c = j.containers.get(i - 1);
            int typeId = intField(b, "container" + i + "TypeAndSize");
            if (typeId != 0) {
                c.containerTypeAndSizeId = typeId;
                c.containerTypeAndSize = containerType(typeId).name;
            }
            if (b.has("container" + i + "No")) c.containerNumber = nz(str(b, "container" + i + "No"));
            if (b.has("seal" + i + "No")) c.sealNumber = nz(str(b, "seal" + i + "No"));
            if (b.has("trailer" + i + "No")) c.trailerNo = str(b, "trailer" + i + "No");
            int tare = intField(b, "tareWeight" + i);
            c.tareWeight = tare == 0 ? "" : String.valueOf(tare);
            JsonElement content = b.get("container" + i + "ContentType");
            if (content != null && !content.isJsonNull()) c.containerContentType = content.getAsInt();
        }
        return common(true, "Job details updated.");
    }

    // =====================================================================================
    // Attachments and e-POD
    // =====================================================================================

    private MockResponse jobAttachments(Driver d, int jobId) {
        Job j = visibleJob(d, jobId);
        List<Attachment> list = new ArrayList<>(j.attachments);
        list.sort(Comparator.comparingInt(a -> a.fileSquence));
        JsonObject r = new JsonObject();
        r.add("jobAttachments", out.toJsonTree(list));
        r.addProperty("success", true);
        r.addProperty("message", "");
        return json(r);
    }

    private MockResponse addJobAttachment(Driver d, RecordedRequest req) {
        Map<String, Part> parts = multipart(req);
        Part jobPart = parts.get("jobid");
        Part filePart = null;
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            if (e.getValue().fileName != null) filePart = e.getValue();
        }
        if (jobPart == null || filePart == null || filePart.bytes.length == 0) {
            throw new ApiError(400, "Your request is not valid!", "jobId and a file are required.", List.of("jobId", "file"), false);
        }
        Job j = ownJob(d, parseInt(jobPart.text(), -1));
        Part fileIdPart = parts.get("fileid");
        Part seqPart = parts.get("filesqeuence");
        Attachment a = new Attachment();
        a.id = UUID.randomUUID().toString();
        a.fileId = fileIdPart == null || fileIdPart.text().isEmpty() ? a.id : fileIdPart.text();
        a.fileSquence = seqPart == null ? j.attachments.size() + 1 : parseInt(seqPart.text(), j.attachments.size() + 1);
        a.fileName = filePart.fileName;
        a.fileUrl = storeFile(filePart.fileName, filePart.contentType, filePart.bytes);
        a.creationTime = now();
        a.attachmentType = "Image";
        j.attachments.removeIf(x -> x.fileId.equals(a.fileId));
        j.attachments.add(a);
        JsonObject r = new JsonObject();
        r.addProperty("fileId", a.fileId);
        r.addProperty("fileSqeuence", a.fileSquence);
        r.addProperty("success", true);
        r.addProperty("message", "Attachment uploaded.");
        return json(r);
    }

    private MockResponse deleteJobAttachment(Driver d, int jobId, String fileId) {
        Job j = ownJob(d, jobId);
        boolean removed = fileId != null && j.attachments.removeIf(a -> fileId.equals(a.fileId) || fileId.equals(a.id));
        return removed ? common(true, null) : common(false, "There is no attachment " + fileId + " on this job.");
    }

    private MockResponse addEpod(Driver d, JsonObject b) {
        Job j = ownJob(d, intField(b, "jobId"));
        String url = str(b, "url");
        if (url == null || url.isBlank()) {
            throw new ApiError(400, "Your request is not valid!", "The url field is required.", List.of("url"), false);
        }
        j.epodUrl = url;
        Attachment a = new Attachment();
        a.id = UUID.randomUUID().toString();
        a.fileId = a.id;
        a.fileName = url.substring(url.lastIndexOf('/') + 1);
        a.fileUrl = url;
        a.fileSquence = j.attachments.size() + 1;
        a.creationTime = now();
        a.attachmentType = "E-POD";
        j.attachments.add(a);
        JsonObject r = new JsonObject();
        r.addProperty("fileId", a.fileId);
        r.addProperty("fileSqeuence", a.fileSquence);
        r.addProperty("success", true);
        r.addProperty("message", "e-POD saved.");
        return json(r);
    }

    /** The ePOD service: lays the EpodBody out as a one-page PDF and answers its URL. */
    private MockResponse createPdf(RecordedRequest req) {
        JsonObject b = body(req);
        List<String> lines = new ArrayList<>();
        lines.add("Electronic Proof of Delivery");
        String[][] fields = {
                {"Company", "companyName"}, {"Address", "companyAddress"}, {"Contact", "companyContact"},
                {"UEN", "companyUEN"}, {"Date", "date"}, {"Vehicle", "vehicleNumber"}, {"Driver", "driverName"},
                {"Location", "driverLocation"}, {"Latitude", "latitude"}, {"Longitude", "longitude"},
                {"Recipient", "recipientName"}, {"Description", "description"}};
        for (String[] f : fields) lines.add(f[0] + ": " + nz(str(b, f[1])));
        int proofs = b.has("proofImages") && b.get("proofImages").isJsonArray() ? b.getAsJsonArray("proofImages").size() : 0;
        lines.add("Proof images: " + proofs);
        lines.add("Signature: " + (nz(str(b, "signatureImage")).isEmpty() ? "none" : "attached"));
        String name = nz(str(b, "fileName"));
        if (name.isEmpty()) name = "epod.pdf";
        if (!name.endsWith(".pdf")) name = name + ".pdf";
        String url = storeFile(name, "application/pdf", pdf(lines));
        JsonObject r = new JsonObject();
        r.addProperty("message", "success");
        r.addProperty("url", url);
        return json(r);
    }

    // =====================================================================================
    // Constants, support, services, feedback
    // =====================================================================================

    private MockResponse companies() {
        JsonArray a = new JsonArray();
        for (Tenant t : state.tenants) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("code", t.code);
            a.add(o);
        }
        return json(a);
    }

    private MockResponse passwordComplexity(RecordedRequest req, HttpUrl url) {
        Tenant t = null;
        String tenantId = url.queryParameter("tenantId");
        if (tenantId != null) t = tenantOrNull(parseInt(tenantId, -1));
        if (t == null) {
            try {
                t = tenant(requireDriver(req).tenantId);
            } catch (ApiError e) {
                Integer header = tenantHeader(req);
                t = header == null ? null : tenantOrNull(header);
            }
        }
        if (t == null) t = state.tenants.get(0);
        return json(gson.toJsonTree(t.passwordComplexity));
    }

    private MockResponse releasedVersion() {
        JsonObject r = new JsonObject();
        r.add("android", orNull(state.appRelease.get("android")));
        r.add("ios", orNull(state.appRelease.get("ios")));
        r.add("message", JsonNull.INSTANCE);
        r.addProperty("success", true);
        return json(r);
    }

    private MockResponse legals() {
        JsonObject r = new JsonObject();
        r.add("documents", gson.toJsonTree(state.legals));
        return json(r);
    }

    private MockResponse faq() {
        JsonObject r = new JsonObject();
        r.add("items", gson.toJsonTree(state.faq));
        return json(r);
    }

    private MockResponse serviceRequest(Driver d, JsonObject b) {
        int serviceId = intField(b, "serviceId");
        Service s = null;
        for (Service x : state.services) if (x.id == serviceId) s = x;
        if (s == null) throw new ApiError(400, "Unknown service", "There is no service with id " + serviceId + ".");
        JsonObject rec = b.deepCopy();
        rec.addProperty("driverDetailId", d.driverDetailId);
        rec.addProperty("serviceName", s.name);
        rec.addProperty("time", now());
        serviceRequests.add(rec);
        return common(true, "Your request was sent to " + s.name + ".");
    }

    private MockResponse sendFeedback(Driver d, JsonObject b, String q) {
        JsonObject rec = new JsonObject();
        rec.addProperty("driverDetailId", d.driverDetailId);
        rec.addProperty("happiness", num(b, "happiness"));
        rec.addProperty("feedback", str(b, "feedback"));
        rec.addProperty("q", q);
        rec.addProperty("time", now());
        feedback.add(rec);
        return common(true, "Thank you for your feedback.");
    }

    // =====================================================================================
    // Helpers
    // =====================================================================================

    private Job newJob(String jobJson) {
        Job j = gson.fromJson(jobJson == null || jobJson.isBlank() ? "{}" : jobJson, Job.class);
        j.id = nextJobId++;
        if (j.jobCode == null || j.jobCode.isEmpty()) j.jobCode = "TC-" + j.id;
        j.jobReceivedDateTime = now();
        j.jobAcknowledgedDateTime = "";
        j.jobStartDateTime = "";
        j.jobEndDateTime = "";
        j.locationStatus = "";
        for (Container c : j.containers) {
            c.jobId = j.id;
            if (c.id == null || c.id.isEmpty()) c.id = String.valueOf(nextContainerId++);
            ContainerType t = containerType(c.containerTypeAndSizeId);
            if (t != null && nz(c.containerTypeAndSize).isEmpty()) c.containerTypeAndSize = t.name;
        }
        return j;
    }

    private void setStatus(Job j, int status) {
        j.jobStatus = status;
        j.jobStatusLabel = statusLabel(status);
    }

    private static String statusLabel(int status) {
        switch (status) {
            case 0: return "Pending";
            case 1: return "Sent";
            case 2: return "Acknowledged";
            case 3: return "On Going";
            case 4: return "Completed";
            case 5: return "Broadcasted";
            default: return "";
        }
    }

    private void recordVehicleTypes(Job j) {
        Driver d = j.driverDetailId == null ? null : driverByDetailIdOrNull(j.driverDetailId);
        if (d == null) return;
        PrimeMover pm = primeMover(d.primeMoverNo);
        Trailer t = trailer(d.trailerNo);
        j.vehicleTypeName = pm == null ? null : pm.vehicleTypeName;
        j.trailerTypeName = t == null ? null : t.trailerTypeName;
    }

    /** Drivers who see a job: its holder, or every driver of the tenant for an open broadcast. */
    private List<String> audience(Job j) {
        List<String> ids = new ArrayList<>();
        if (j.driverDetailId != null) {
            ids.add(j.driverDetailId);
        } else {
            for (Driver d : state.drivers) if (d.tenantId == j.tenantId && !d.deleted) ids.add(d.driverDetailId);
        }
        return ids;
    }

    private void publishPasswordChanged(Driver d) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", d.userId);
        pusher.publish("driver-scheduling-" + d.driverDetailId, "change-password", data);
    }

    private static JsonObject jobIdData(int jobId) {
        JsonObject data = new JsonObject();
        data.addProperty("jobId", jobId);
        return data;
    }

    private Job jobById(int id) {
        for (Job j : state.jobs) if (j.id == id) return j;
        return null;
    }

    /** A job the driver may read: their own, or an open broadcast of their tenant. */
    private Job visibleJob(Driver d, int jobId) {
        Job j = jobById(jobId);
        if (j == null) throw new ApiError(404, "There is no job with id " + jobId + ".", null);
        if (d.driverDetailId.equals(j.driverDetailId)) return j;
        if (j.jobStatus == 5 && j.driverDetailId == null && j.tenantId == d.tenantId) return j;
        if (Boolean.TRUE.equals(j.isBroadcastTripcard) && j.tenantId == d.tenantId) {
            throw new ApiError(400, "This job has already been taken by another driver.", null);
        }
        throw new ApiError(404, "There is no job with id " + jobId + ".", null);
    }

    /** A job assigned to the driver. */
    private Job ownJob(Driver d, int jobId) {
        Job j = visibleJob(d, jobId);
        if (!d.driverDetailId.equals(j.driverDetailId)) throw new ApiError(400, "Please accept the job first.", null);
        return j;
    }

    private Container container(Job j, int containerId) {
        for (Container c : j.containers) if (String.valueOf(containerId).equals(c.id)) return c;
        throw new ApiError(404, "There is no container " + containerId + " on job " + j.id + ".", null);
    }

    private void checkContainerNumber(Job j, String number) {
        if (number == null || number.isBlank()) {
            throw new ApiError(400, "Invalid container number", "The container number is required.");
        }
        if (j.containerNumberLimit > 0 && number.length() > j.containerNumberLimit) {
            throw new ApiError(400, "Invalid container number",
                    "Container number " + number + " is longer than " + j.containerNumberLimit + " characters.");
        }
        if (j.containerNumberRegex != null && !j.containerNumberRegex.isEmpty() && !number.matches(j.containerNumberRegex)) {
            throw new ApiError(400, "Invalid container number", "Container number " + number + " does not have the expected format.");
        }
    }

    private JsonObject containerTypeJson(ContainerType t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("type", t.type);
        o.addProperty("size", t.size);
        o.addProperty("highCube", t.highCube);
        o.addProperty("isForDoubleMount", t.isForDoubleMount);
        return o;
    }

    private ContainerType containerType(int id) {
        for (ContainerType t : state.containerTypes) if (t.id == id) return t;
        return null;
    }

    private PrimeMover primeMover(String number) {
        if (number == null) return null;
        for (PrimeMover pm : state.primeMovers) if (pm.number.equalsIgnoreCase(number.trim())) return pm;
        return null;
    }

    private Trailer trailer(String number) {
        if (number == null) return null;
        for (Trailer t : state.trailers) if (t.number.equalsIgnoreCase(number.trim())) return t;
        return null;
    }

    private Tenant tenant(int id) {
        Tenant t = tenantOrNull(id);
        if (t == null) throw new IllegalStateException("no tenant " + id);
        return t;
    }

    private Tenant tenantOrNull(int id) {
        for (Tenant t : state.tenants) if (t.id == id) return t;
        return null;
    }

    private Driver driverByUserId(long userId) {
        for (Driver d : state.drivers) if (d.userId == userId) return d;
        return null;
    }

    private Driver driverByDetailIdOrNull(String id) {
        for (Driver d : state.drivers) if (d.driverDetailId.equals(id)) return d;
        return null;
    }

    private Driver driverByDetailId(String id) {
        Driver d = driverByDetailIdOrNull(id);
        if (d == null) throw new IllegalArgumentException("no driver " + id);
        return d;
    }

    /** Another live driver (not except) whose number is this one. */
    private Driver driverWithPhone(String phoneDigits, Driver except) {
        for (Driver x : state.drivers) {
            if (x != except && !x.deleted && phoneMatches(phoneDigits, x.phoneCode, x.phoneNumber)) return x;
        }
        return null;
    }

    /** A number typed with or without the calling code or the trunk 0 matches the stored one. */
    private static boolean phoneMatches(String wantedDigits, String phoneCode, String phoneNumber) {
        if (wantedDigits == null || wantedDigits.isEmpty() || phoneNumber == null) return false;
        String local = stripZeros(digits(phoneNumber));
        String wanted = stripZeros(wantedDigits);
        if (wanted.equals(local)) return true;
        String code = digits(phoneCode);
        return !code.isEmpty() && wanted.equals(code + local);
    }

    private static String stripZeros(String s) {
        int i = 0;
        while (i < s.length() - 1 && s.charAt(i) == '0') i++;
        return s.substring(i);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** Null when the password keeps the rules, else what is missing. */
    private static String brokenRules(PasswordRules r, String password) {
        if (password == null) password = "";
        List<String> missing = new ArrayList<>();
        if (password.length() < r.requiredLength) missing.add("at least " + r.requiredLength + " characters");
        if (r.requireDigit && !password.matches(".*\\d.*")) missing.add("a digit");
        if (r.requireLowercase && !password.matches(".*[a-z].*")) missing.add("a lowercase letter");
        if (r.requireUppercase && !password.matches(".*[A-Z].*")) missing.add("an uppercase letter");
        if (r.requireNonAlphanumeric && password.matches("[A-Za-z0-9]*")) missing.add("a symbol");
        return missing.isEmpty() ? null : "The password needs " + String.join(", ", missing) + ".";
    }

    /**
     * No text message leaves the server. The code is only appended to smsOutbox, where smsOutbox()
     * and lastCodeSentTo read it back, whereas the real service texts it to the phone.
     */
    private void sendSms(String phoneCode, String phoneNumber, String code, String purpose) {
        JsonObject sms = new JsonObject();
        sms.addProperty("phoneCode", phoneCode);
        sms.addProperty("phoneNumber", phoneNumber);
        sms.addProperty("code", code);
        sms.addProperty("purpose", purpose);
        sms.addProperty("time", now());
        smsOutbox.add(sms);
    }

    private String storeFile(String name, String contentType, byte[] bytes) {
        String ext = "";
        if (name != null && name.lastIndexOf('.') > 0) ext = name.substring(name.lastIndexOf('.'));
        String id = UUID.randomUUID() + ext;
        String type = contentType == null || contentType.contains("*") ? guessType(ext) : contentType;
        files.put(id, new StoredFile(name, type, bytes));
        return root + "files/" + id;
    }

    private static String guessType(String ext) {
        switch (ext.toLowerCase(Locale.ROOT)) {
            case ".png": return "image/png";
            case ".jpg":
            case ".jpeg": return "image/jpeg";
            case ".pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }

    private Integer tenantHeader(RecordedRequest req) {
        String h = req.getHeader("Abp.TenantId");
        if (h == null || h.isBlank()) return null;
        int v = parseInt(h.trim(), -1);
        return v < 0 ? null : v;
    }

    private static JsonObject body(RecordedRequest req) {
        String text = req.getBody().clone().readUtf8();
        if (text.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new ApiError(400, "Your request is not valid!", "The body is not a JSON object.");
    }

    private static Map<String, Part> multipart(RecordedRequest req) {
        String type = req.getHeader("Content-Type");
        MediaType mt = type == null ? null : MediaType.parse(type);
        String boundary = mt == null ? null : mt.parameter("boundary");
        if (boundary == null) throw new ApiError(400, "Your request is not valid!", "A multipart/form-data body is required.");
        Map<String, Part> parts = new LinkedHashMap<>();
        try (MultipartReader reader = new MultipartReader(req.getBody().clone(), boundary)) {
            MultipartReader.Part p;
            while ((p = reader.nextPart()) != null) {
                Headers h = p.headers();
                String disposition = h.get("Content-Disposition");
                String name = param(disposition, "name");
                String fileName = param(disposition, "filename");
                byte[] bytes = p.body().readByteArray();
                if (name != null) parts.put(name.toLowerCase(Locale.ROOT), new Part(fileName, h.get("Content-Type"), bytes));
            }
        } catch (IOException e) {
            throw new ApiError(400, "Your request is not valid!", "Unreadable multipart body: " + e.getMessage());
        }
        return parts;
    }

    private static String param(String header, String name) {
        if (header == null) return null;
        Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int intParam(HttpUrl url, String name) {
        String v = url.queryParameter(name);
        if (v == null) throw new ApiError(400, "Your request is not valid!", "The " + name + " parameter is required.", List.of(name), false);
        int n = parseInt(v, Integer.MIN_VALUE);
        if (n == Integer.MIN_VALUE) throw new ApiError(400, "Your request is not valid!", name + " must be a number.", List.of(name), false);
        return n;
    }

    private static int intField(JsonObject b, String name) {
        JsonElement e = b.get(name);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            throw new ApiError(400, "Your request is not valid!", name + " must be a number.", List.of(name), false);
        }
    }

    private static double num(JsonObject b, String name) {
        JsonElement e = b.get(name);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            throw new ApiError(400, "Your request is not valid!", name + " must be a number.", List.of(name), false);
        }
    }

    private static String str(JsonObject b, String name) {
        JsonElement e = b.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e;
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String randomCode(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static JsonObject abpOk(JsonElement result) {
        JsonObject o = new JsonObject();
        o.add("result", result);
        o.add("targetUrl", JsonNull.INSTANCE);
        o.addProperty("success", true);
        o.add("error", JsonNull.INSTANCE);
        o.addProperty("unAuthorizedRequest", false);
        o.addProperty("__abp", true);
        return o;
    }

    private MockResponse common(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return json(o);
    }

    private MockResponse json(Object body) {
        String text = body instanceof JsonElement ? gson.toJson((JsonElement) body) : out.toJson(body);
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
    }

    private MockResponse error(ApiError e) {
        JsonObject err = new JsonObject();
        err.addProperty("code", 0);
        err.addProperty("message", e.getMessage());
        err.addProperty("details", e.details);
        err.add("validationErrors", JsonNull.INSTANCE);
        JsonArray members = new JsonArray();
        for (String m : e.members) members.add(new JsonPrimitive(m));
        err.add("members", members);
        JsonObject o = new JsonObject();
        o.add("result", JsonNull.INSTANCE);
        o.add("targetUrl", JsonNull.INSTANCE);
        o.addProperty("success", false);
        o.add("error", err);
        o.addProperty("unAuthorizedRequest", e.unauthorized);
        o.addProperty("__abp", true);
        return new MockResponse().setResponseCode(e.code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(o));
    }

    /** Seed values: "{host}" stands for the server root, "today", "today-3 08:00:00"... for dates. */
    private JsonElement resolveSeed(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), resolveSeed(en.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolveSeed(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher m = RELATIVE_DATE.matcher(s);
            if (m.matches()) {
                LocalDate day = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                String time = m.group(2) == null ? "" : m.group(2);
                if (time.length() == 6) time = time + ":00";
                return new JsonPrimitive(day.format(DATE) + time);
            }
            if (s.contains("{host}/")) return new JsonPrimitive(s.replace("{host}/", root));
        }
        return e;
    }

    private static String readResource(String name) {
        try (InputStream in = BackendStandIn.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing resource " + name);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF (Helvetica, one line per entry). */
    private static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
        for (String line : lines) {
            String ascii = line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            content.append('(').append(ascii).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Starts both stand-ins and keeps them running: prints the base URL and the Pusher host, port and key. */
    public static void main(String[] args) throws Exception {
        BackendStandIn backend = new BackendStandIn();
        backend.start();
        System.out.println("backend " + backend.baseUrl());
        System.out.println("pusher " + backend.pusher().host() + ":" + backend.pusher().port() + " key " + backend.pusher().appKey());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                backend.stop();
            } catch (IOException ignored) {
                // exiting anyway
            }
        }));
        Thread.currentThread().join();
    }
}
