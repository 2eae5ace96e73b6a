/*
 * Stand-in for the app's weather web services (the backend that the downloaded "command"
 * configuration points at), which cannot be had here. It is not that service: every reply is
 * computed from a data file of places and their weather, written by the person running it, and
 * from the request's parameters. Plain JDK (com.sun.net.httpserver, javax.imageio), one file.
 *
 *   java stubs/server/standin/WeatherServer.java <port> <datafile>     (port 0: any free port)
 *
 * Point the app at http://127.0.0.1:<port>/config (its configuration URL setting); the command
 * served there names this server's own address for every service. The data file format is
 * described in stubs/server/sample-data.txt and README.md.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import javax.imageio.ImageIO;

/**
 * Serves the app's weather, location, camera, photo and page requests over local HTTP, answering
 * each from records loaded out of a pipe-separated data file and from the request's query
 * parameters. The constructor parses every line into a Rec, sorts it into a per-kind list and only
 * then starts the server, whose single context sends every request to handle. handle routes by
 * path: image paths go to the drawing code (image, card, tile, pollenMap) and return PNGs, most
 * other paths build JSON text with obj, arr and val after locate has turned the query into a
 * place, and the rest return small HTML pages. After start the record lists are only read, except
 * photos and uploads, which upload grows from handler threads. Weather values are derived rather
 * than stored: forecasts, hourly temperatures, sun times and moon phase are computed from a
 * place's fields and the current time in its zone.
 */
public final class WeatherServer {

    /** Command URL keys and the paths that serve them; add a line to serve another key. */
    static final Map<String, String> URLS = new LinkedHashMap<>();
    static {
        // The LinkedHashMap keeps insertion order, so config lists the keys in this order, each
        // value appended to the request's base address. The PollenPulseRequest and SpotlightWebURL
        // paths end in '?', so the URL handed out ends with a query start; the path that reaches
        // handle is still /pollen or /spotlight.
        URLS.put("DirectLiveParser", "/live");
        URLS.put("PulseTenDayForecastParser", "/tenday");
        URLS.put("PulseForecastHourlyParser", "/hourly");
        URLS.put("PulseNwsAlertsParser", "/alerts");
        URLS.put("UVPulseRequest", "/uv");
        URLS.put("PollenPulseRequest", "/pollen?");
        URLS.put("PollenDataImageRequest", "/img/pollenmap.png");
        URLS.put("LightningNearestURL", "/lightning");
        URLS.put("DirectCameraListParser", "/cameras");
        URLS.put("DirectCameraParser", "/camera");
        URLS.put("ImageResize", "/resize");
        URLS.put("LocationPulseRequestParser", "/search");
        URLS.put("PulseLocationDataParser", "/revgeo");
        URLS.put("DirectLocationDataParser", "/locdetails");
        URLS.put("StationRequestParser", "/stations");
        URLS.put("LocationRequestParser", "/citysearch");
        URLS.put("CmsMetaDataRequest", "/cms");
        URLS.put("PulseSimplePhotosMetaParser", "/photos/recent");
        URLS.put("PulseAlbumsQuery", "/photos/albums");
        URLS.put("PulsePhotosQueryByTagMetaParser", "/photos/bytag");
        URLS.put("PulsePhotoTags", "/photos/tags");
        URLS.put("PulsePhotoShare", "/photos/share");
        URLS.put("PulseFlagPhoto", "/photos/flag");
        URLS.put("PulsePhotoUpload", "/photos/upload");
        URLS.put("HurricaneCenter", "/hurricane");
        URLS.put("SpotlightWebURL", "/spotlight?");
        URLS.put("SparkUrl", "/spark");
    }

    /** Places farther than this from every place in the data are unknown. */
    static final double MAX_KM = 150;
    /**
     * Local and UTC timestamps in replies use this pattern, with no zone or fraction; uv appends
     * its own trailing Z.
     */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Bound to the loopback address only; port 0 lets the system choose, and port() reads back the
     * port actually bound.
     */
    final HttpServer http;
    /**
     * Filled from the data file in the constructor before the server starts and not changed
     * afterwards, so handler threads only read them; each list keeps file order, which item and
     * cms rely on for their indexes.
     */
    final List<Rec> places = new ArrayList<>(), alerts = new ArrayList<>(), strikes = new ArrayList<>(),
            cameras = new ArrayList<>(), stations = new ArrayList<>(), cms = new ArrayList<>(),
            tags = new ArrayList<>(), albums = new ArrayList<>(), sparkAreas = new ArrayList<>();
    /**
     * upload appends to this list while other handler threads may be iterating it; a copy-on-write
     * list lets those iterations run over a snapshot.
     */
    final List<Rec> photos = new CopyOnWriteArrayList<>();
    /**
     * Raw bytes of uploaded photos keyed by photo id; image draws them over the generated card
     * when ImageIO can decode them.
     */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /**
     * Source of the upload ids u1, u2 and so on, and of the negative ages that sort uploads ahead
     * of photos from the file.
     */
    final AtomicInteger nextPhoto = new AtomicInteger(1);

    /**
     * Exits with status 2 on a wrong argument count; a port that does not parse as an int ends the
     * program with a NumberFormatException.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/standin/WeatherServer.java <port> <datafile>");
            System.exit(2);
        }
        WeatherServer s = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Stand-in weather server: command at " + s.configUrl());
    }

    /**
     * Headless mode is set before any AWT class is used, so BufferedImage and Graphics2D drawing
     * works without a display; a missing data file raises IOException here.
     */
    public static WeatherServer start(int port, Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new WeatherServer(port, Files.readAllLines(dataFile, StandardCharsets.UTF_8));
    }

    /**
     * Each line reads 'kind | key=value | key=value ...': blank and '#' lines are skipped, the
     * split consumes each pipe with its surrounding spaces, and keys are lower-cased so every Rec
     * lookup uses lower case.
     */
    WeatherServer(int port, List<String> lines) throws IOException {
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s*\\|\\s*");
            Rec r = new Rec(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                // Parts with no '=' or starting with '=' are dropped; the split is at the first
                // '=', so a value may itself contain '=', and a repeated key keeps its last value.
                int eq = parts[i].indexOf('=');
                if (eq > 0) r.f.put(parts[i].substring(0, eq).toLowerCase(Locale.US), parts[i].substring(eq + 1));
            }
            switch (r.kind) {
                case "place" -> places.add(r);
                case "alert" -> alerts.add(r);
                case "strike" -> strikes.add(r);
                case "camera" -> cameras.add(r);
                case "station" -> stations.add(r);
                case "cms" -> cms.add(r);
                case "tag" -> tags.add(r);
                case "album" -> albums.add(r);
                case "photo" -> photos.add(r);
                case "spark" -> sparkAreas.add(r);
                // An unknown kind aborts construction with the offending line, so a mistyped
                // record stops the server from starting.
                default -> throw new IllegalArgumentException("unknown record: " + line);
            }
        }
        // The server is created only after all records are loaded, so no request sees partly
        // filled lists.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Six handler threads serve requests in parallel; they are daemon threads, so they alone
        // do not keep the JVM running.
        http.setExecutor(Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        // One root context catches every path; handle does all the routing.
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String configUrl() {
        return "http://127.0.0.1:" + port() + "/config";
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) throws IOException {
        // Routing order: /tile and /img/ answer with PNGs first, then the JSON endpoints of the
        // switch, then /cms/page/<n>, /resize, the HTML pages from page, /spark, and finally a
        // 404.
        try {
            // The base comes from the Host header, so every URL in a reply points back at
            // whichever address the client used; without the header it falls back to loopback and
            // the bound port.
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            // params lower-cases the keys, so every handler looks them up in lower case whatever
            // case the app sends.
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (path.equals("/tile")) {
                send(ex, 200, "image/png", png(tile(q)));
                return;
            }
            // Cutting the five characters of '/img/' leaves a name such as 'camera/c1/0.png'; a
            // null image means the name matched no record.
            if (path.startsWith("/img/")) {
                BufferedImage img = image(path.substring(5), q);
                if (img == null) send(ex, 404, "text/plain", "no such image");
                else send(ex, 200, "image/png", png(img));
                return;
            }
            // Each case yields JSON text or null; null passes the request on to the HTML and other
            // checks below.
            J body = switch (path) {
                case "/config" -> config(base, base + ex.getRequestURI());
                case "/live" -> live(q);
                case "/tenday" -> tenDay(q);
                case "/hourly" -> hourly(q);
                case "/alerts" -> alerts(q);
                case "/uv" -> uv(q);
                case "/pollen" -> pollen(q);
                case "/lightning" -> lightning(q);
                case "/cameras" -> cameraList(q, base);
                case "/camera" -> cameraImages(q, base);
                case "/search" -> search(q);
                case "/revgeo" -> revGeo(q);
                case "/locdetails" -> locDetails(q);
                case "/stations" -> stations(q);
                case "/citysearch" -> citySearch(q);
                case "/cms" -> cms(base);
                // All photos, since matching treats 'recent' as every photo, capped at the first
                // 48 and without thumbnail objects.
                case "/photos/recent" -> obj("m", photoList(matching("recent"), 0, 48, base, false));
                case "/photos/albums" -> albums(q, base);
                // Tags default to recent; start and size come from the query with 0 and 48 as
                // defaults.
                case "/photos/bytag" -> obj("p", photoList(matching(q.getOrDefault("tags", "recent")),
                        (int) num(q.get("start"), 0), (int) num(q.get("size"), 48), base, false));
                case "/photos/tags" -> obj("t", list(tags, t -> obj("i", t.s("id"), "dn", t.s("name"))));
                case "/photos/share" -> share(q, base);
                case "/photos/flag" -> flag(q);
                // The whole body is read as UTF-8 text and parsed as a flat JSON object.
                case "/photos/upload" -> upload(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                default -> null;
            };
            // page is called for every path, even those already answered by the switch; it returns
            // null for all but its four page paths.
            String html = page(path);
            if (body != null) send(ex, 200, "application/json", body.s.getBytes(StandardCharsets.UTF_8));
            else if (path.startsWith("/cms/page/")) send(ex, 200, "text/html", ("<html><body><h1>"
                    + esc(item(cms, path.substring(10), "title")) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            else if (path.equals("/resize")) resize(ex, q);
            else if (html != null) send(ex, 200, "text/html", html);
            else if (path.equals("/spark")) send(ex, 200, "text/html", sparkPage(q));
            else send(ex, 404, "text/plain", "not served: " + path);
        } catch (RuntimeException e) {
            // Any runtime failure, such as an unknown time zone id in the data or a malformed
            // upload body, becomes a 500 carrying the exception text; an IOException propagates to
            // the HTTP server instead.
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * Splits the raw query on '&' and decodes key and value as UTF-8 form encoding, where '+'
     * becomes a space; a part with no '=' gets an empty value and a repeated key keeps the last
     * one, so 'Zip=12345&&x' gives zip=12345 and x empty.
     */
    static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(Locale.US), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The length is sent before the body and close ends the exchange, so send must be the last
     * thing done with an exchange.
     */
    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // ---------------------------------------------------------------- command

    J config(String base, String self) {
        // Every URLS key maps to base plus its path, followed by ConfigurationURL (the full URL of
        // this request, query included), TileLink, the page keys and the lightning areas, so every
        // service the app reads from the command points back at this server.
        List<J> urls = new ArrayList<>();
        URLS.forEach((k, p) -> urls.add(obj(k, base + p)));
        List<J> keys = new ArrayList<>(List.of(obj("ConfigurationURL", self), obj("TileLink", base + "/tile")));
        keys.addAll(pageKeys(base));
        return obj("urls", obj("s", urls), "keys", obj("s", keys),
                "spark_areas", obj("s", sparkAreas()));
    }

    // ---------------------------------------------------------------- locating

    /** The place a request names: station id, zip, city code, or the nearest one to lat/lon. */
    Rec locate(Map<String, String> q) {
        // The first key present decides, in this order: sid, zip, location, la/lo,
        // latitude/longitude; a sid that names no station falls through to the later keys.
        if (q.containsKey("sid")) {
            Rec st = find(stations, "id", q.get("sid"));
            // A known station whose place id matches no place gives null here without trying the
            // other keys.
            if (st != null) return find(places, "id", st.s("place"));
        }
        if (q.containsKey("zip")) return find(places, "zip", q.get("zip"));
        String loc = q.get("location");
        if (loc != null) {
            // With locationtype=city the location is a place id; otherwise it must be 'lat,lon',
            // and any other shape gives null.
            if ("city".equalsIgnoreCase(q.get("locationtype"))) return find(places, "id", loc);
            String[] ll = loc.split(",");
            return ll.length == 2 ? nearest(num(ll[0], 999), num(ll[1], 999)) : null;
        }
        if (q.containsKey("la")) return nearest(num(q.get("la"), 999), num(q.get("lo"), 999));
        if (q.containsKey("latitude")) return nearest(num(q.get("latitude"), 999), num(q.get("longitude"), 999));
        return null;
    }

    /**
     * Keeps the closest place within MAX_KM, recomputing the distances for each comparison; on a
     * tie the earlier place in file order wins, and null means no place lies within 150 km.
     */
    Rec nearest(double lat, double lon) {
        Rec best = null;
        for (Rec p : places) {
            if (km(lat, lon, p.d("lat"), p.d("lon")) <= MAX_KM
                    && (best == null || km(lat, lon, p.d("lat"), p.d("lon")) < km(lat, lon, best.d("lat"), best.d("lon")))) best = p;
        }
        return best;
    }

    static Rec find(List<Rec> list, String field, String value) {
        // Case-insensitive equality on one field, first match in list order; a null value matches
        // nothing, and records lacking the field never match.
        for (Rec r : list) if (value != null && value.equalsIgnoreCase(r.s(field))) return r;
        return null;
    }

    /**
     * Haversine great-circle distance with 12742 km as the Earth's diameter; points one degree of
     * latitude apart come out near 111 km.
     */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /**
     * Normalizes any angle into 0..360 and rounds to the nearest of 16 sectors of 22.5 degrees:
     * 350 gives 15.56, rounds to 16 and wraps to 0, which is N, and -10 gives N as well.
     */
    static String compass(double deg) {
        String[] c = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        return c[(int) Math.round(((deg % 360) + 360) % 360 / 22.5) % 16];
    }

    /**
     * Exact, case-sensitive match on the country field; any other spelling counts as outside the
     * US.
     */
    static boolean isUs(Rec p) {
        return "United States".equals(p.s("country"));
    }

    // ---------------------------------------------------------------- weather

    static double c(double f, boolean metric) {
        // Data temperatures are Fahrenheit; with metric they become Celsius, so 68 turns into 20.
        return metric ? (f - 32) * 5 / 9 : f;
    }

    /** Wind from mph: 0 mph, 1 km/h, 2 knots. */
    static double wind(double mph, int units) {
        // Any units value other than 1 or 2 returns mph unchanged.
        return units == 1 ? mph * 1.60934 : units == 2 ? mph * 0.868976 : mph;
    }

    /**
     * Fahrenheit in and out: at 80 F or above the heat index regression applies, at 50 F or below
     * with wind over 3 mph the wind chill formula, otherwise the temperature itself;
     * feelsLikeLabel uses the same two tests, so value and label always agree.
     */
    static double feelsLike(double t, double rh, double mph) {
        if (t >= 80) return -42.379 + 2.04901523 * t + 10.14333127 * rh - .22475541 * t * rh - .00683783 * t * t
                - .05481717 * rh * rh + .00122874 * t * t * rh + .00085282 * t * rh * rh - .00000199 * t * t * rh * rh;
        if (t <= 50 && mph > 3) return 35.74 + 0.6215 * t - 35.75 * Math.pow(mph, 0.16) + 0.4275 * t * Math.pow(mph, 0.16);
        return t;
    }

    static String feelsLikeLabel(double t, double mph) {
        return t >= 80 ? "Heat Index" : t <= 50 && mph > 3 ? "Wind Chill" : "Feels Like";
    }

    /**
     * Magnus approximation worked in Celsius and returned in Fahrenheit; humidity is floored at 1
     * so the log never sees zero, and 68 F at 50 % gives about 48.7 F.
     */
    static double dewPoint(double f, double rh) {
        double tc = (f - 32) * 5 / 9, g = Math.log(Math.max(rh, 1) / 100) + 17.62 * tc / (243.12 + tc);
        return 243.12 * g / (17.62 - g) * 9 / 5 + 32;
    }

    /**
     * tz holds a zone id such as America/Chicago; a missing field means UTC, and an unknown id
     * throws, which handle reports as a 500.
     */
    ZonedDateTime now(Rec p) {
        return ZonedDateTime.now(ZoneId.of(p.s("tz", "UTC")));
    }

    /** Day d of the outlook (0 = today): high, low, icon, description, chance of precipitation. */
    static double hi(Rec p, int d) {
        // The stored high shifted by a rounded sine of the day number, so day 0 is the stored
        // value and day 1 adds round(3 sin 0.9) = 2 degrees; lo does the same with amplitude 2.
        return p.d("hi") + Math.round(3 * Math.sin(0.9 * d));
    }

    static double lo(Rec p, int d) {
        return p.d("lo") + Math.round(2 * Math.sin(0.7 * d));
    }

    static String[] outlook(Rec p, int d) {
        // days lists 'icon:description:chance' entries separated by ';', reused in turn via d
        // modulo their count when there are fewer than the days asked; without it every day uses
        // the place's icon and desc with chance 0, and callers read the chance only when a third
        // part exists.
        String days = p.s("days");
        if (days == null) return new String[]{p.s("icon", "1"), p.s("desc", ""), "0"};
        String[] all = days.split(";");
        return all[d % all.length].split(":");
    }

    /** Temperature of an hour: low near 4:00, high near 16:00 of that day. */
    static double tempAt(Rec p, int d, int hour) {
        // A cosine curve over 24 hours: at hour 4 the cosine is 1 and the result is lo, at hour 16
        // it is -1 and the result is hi, and hour 10 lands half way.
        return lo(p, d) + (hi(p, d) - lo(p, d)) * (1 - Math.cos(2 * Math.PI * (hour - 4) / 24)) / 2;
    }

    static long[] sun(Rec p, LocalDate date) {
        // Approximate solar declination for the day of year, then the hour angle of sunrise from
        // -tan(lat) tan(decl); the clamp to -1..1 keeps acos defined, giving rise and set 12 hours
        // either side of noon in polar day and both at noon in polar night.
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365 * (date.getDayOfYear() + 10)));
        double cosW = -Math.tan(Math.toRadians(p.d("lat"))) * Math.tan(decl);
        // noon is solar noon in UTC hours, 12 minus longitude/15, so longitude -90 gives 18.0.
        double w = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosW)))), noon = 12 - p.d("lon") / 15;
        // the app shows these in GMT: the place's local wall time counted as GMT
        long midnight = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                + ZoneId.of(p.s("tz", "UTC")).getRules().getOffset(date.atTime(12, 0)).getTotalSeconds() * 1000L;
        // With longitude -75 and a zone offset of -5 h, solar noon falls at 17:00 UTC and is
        // returned as 12:00, since midnight already carries the offset.
        return new long[]{midnight + (long) ((noon - w / 15) * 3600000), midnight + (long) ((noon + w / 15) * 3600000)};
    }

    static String moonPhase(long now) {
        // Days since a reference new moon, reduced modulo a 29.53-day synodic month into a
        // fraction of the cycle and rounded to eighths; the final modulo sends the last
        // half-eighth back to 0, so the index runs 0..7 with 4 near full moon.
        double cycle = 29.530588853, days = (now - Instant.parse("2000-01-06T18:14:00Z").toEpochMilli()) / 86400000.0;
        return "moonphase_" + (int) Math.round(((days % cycle) + cycle) % cycle / cycle * 8) % 8;
    }

    J live(Map<String, String> q) {
        // No place gives hasData false and nothing else.
        Rec p = locate(q);
        if (p == null) return obj("hasData", false);
        // units=1 selects Celsius, pressure times 33.8639 (inHg to hPa) and rain times 25.4
        // (inches to mm); wun picks the wind unit on its own.
        boolean m = "1".equals(q.get("units"));
        int wu = (int) num(q.get("wun"), 0);
        // Gust defaults to 1.4 times the wind and pressure to 29.92 when the place leaves them
        // out; missing temp, humidity or wind read as 0.
        double t = p.d("temp"), rh = p.d("humidity"), mph = p.d("wind"), deg = p.d("winddeg"), gust = p.d("gust", mph * 1.4);
        double press = p.d("press", 29.92), pf = m ? 33.8639 : 1, rf = m ? 25.4 : 1;
        List<J> hist = new ArrayList<>();
        // Six history samples wobble direction by up to 10 degrees and speed by up to 1 mph around
        // the current values; the +360 before the modulo keeps the direction in 0..360.
        for (int i = 0; i < 6; i++) hist.add(obj("windDeg", r1((deg + 10 * Math.sin(i) + 360) % 360), "windSpeed", r1(wind(mph + Math.cos(i), wu))));
        long now = System.currentTimeMillis();
        long[] sun = sun(p, now(p).toLocalDate());
        // dateTime drops the seconds of the current time; temperatureRate is a difference, so
        // metric scales it by 5/9 without the 32-degree offset that c applies.
        return obj("hasData", true, "desc", p.s("desc", ""), "icon", String.format(Locale.US, "cond%03d", (int) p.d("icon", 1)),
                "windHist", hist, "windDirection", compass(deg), "windSpeed", r1(wind(mph, wu)), "windDeg", (int) deg,
                "dateTime", now - now % 60000, "avgWindDirection", compass(deg), "avgWindSpeed", r1(wind(mph * 0.9, wu)),
                "dewpoint", r1(c(dewPoint(t, rh), m)), "gustDirection", compass(deg + 10), "gustSpeed", r1(wind(gust, wu)),
                "humidity", rh, "humidityRate", p.d("humidityrate", 0), "humidityHigh", Math.min(100, rh + 12),
                "humidityLow", Math.max(0, rh - 12), "rainDaily", r1(p.d("rain", 0) * rf), "rainRate", r1(p.d("rainrate", 0) * rf),
                "rainMonthly", r1(p.d("rainmonth", 0) * rf), "rainYearly", r1(p.d("rainyear", 0) * rf),
                "feelsLike", r1(c(feelsLike(t, rh, mph), m)), "feelsLikeLabel", feelsLikeLabel(t, mph),
                "press", r2(press * pf), "pressRate", r2(p.d("pressrate", 0) * pf), "pressHigh", r2((press + 0.05) * pf),
                "pressLow", r2((press - 0.05) * pf), "temperature", r1(c(t, m)),
                "temperatureRate", r1(m ? p.d("temprate", 0) * 5 / 9 : p.d("temprate", 0)),
                "temperatureHigh", r1(c(p.d("hi"), m)), "temperatureLow", r1(c(p.d("lo"), m)),
                "sunriseDateTime", sun[0], "sunsetDateTime", sun[1], "moonPhaseImg", moonPhase(now));
    }

    J tenDay(Map<String, String> q) {
        Rec p = locate(q);
        // Metric is the default here: only units=english gives Fahrenheit and mph, unlike live and
        // hourly. The echoed l is the city id when located by city, otherwise the raw location
        // text.
        boolean city = "city".equalsIgnoreCase(q.get("locationtype")), m = !"english".equalsIgnoreCase(q.get("units"));
        String l = p != null && city ? p.s("id") : q.getOrDefault("location", "");
        // An unknown place still answers with its location type and text, but with a null dfp
        // list.
        if (p == null) return obj("lt", city ? "city" : "latitudelongitude", "l", l, "dfp", null);
        List<J> dfp = new ArrayList<>();
        ZonedDateTime now = now(p);
        for (int d = 0; d < 10; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            // Each of the 10 days gets a day period at 07:00 and a night period at 19:00, except
            // that today's day period is left out from 15:00 local time on, giving 19 periods
            // instead of 20.
            if (d > 0 || now.getHour() < 15) dfp.add(period(p, d, date.atTime(7, 0), false, m));
            dfp.add(period(p, d, date.atTime(19, 0), true, m));
        }
        return obj("lt", city ? "city" : "latitudelongitude", "l", l, "dfp", dfp);
    }

    J period(Rec p, int d, LocalDateTime local, boolean night, boolean m) {
        // Day periods use the day's high and night periods its low; wind is the stored speed plus
        // 2 by day or minus 2 by night, plus d mod 3, so day 4 by day at 10 mph gives 13 mph.
        String[] o = outlook(p, d);
        int pp = (int) num(o.length > 2 ? o[2] : "0", 0);
        double t = night ? lo(p, d) : hi(p, d), mph = p.d("wind") + (night ? -2 : 2) + d % 3;
        String ws = m ? Math.round(mph * 1.60934) + " km/h" : Math.round(mph) + " mph";
        // Builds a sentence such as 'Sunny. High 75F. Winds NW at 13 mph. Chance of precipitation
        // 20%.'; metric rounds Celsius and km/h instead.
        String dd = o[1] + ". " + (night ? "Low " : "High ") + Math.round(c(t, m)) + (m ? "C" : "F") + ". Winds "
                + compass(p.d("winddeg")) + " at " + ws + ". Chance of precipitation " + pp + "%.";
        // ccp adds 20 to the chance, capped at 100; pc is 1 only above 30 %; tp repeats the chance
        // only when the description mentions storm; fdus converts the local time through the
        // place's zone to UTC.
        return obj("ccp", Math.min(100, 20 + pp), "dd", dd, "dp", r1(c(dewPoint(t, p.d("humidity")), m)),
                "fdls", local.format(ISO), "fdus", local.atZone(ZoneId.of(p.s("tz", "UTC"))).withZoneSameInstant(ZoneOffset.UTC).format(ISO),
                "ic", (int) num(o[0], 1), "intp", night, "pc", pp > 30 ? 1 : 0, "pp", pp, "rh", (int) p.d("humidity"),
                "sd", o[1], "t", r1(c(t, m)), "tp", o[1].toLowerCase(Locale.US).contains("storm") ? pp : 0,
                "wdd", (int) p.d("winddeg"), "ws", r1(m ? mph * 1.60934 : mph));
    }

    J hourly(Map<String, String> q) {
        Rec p = locate(q);
        if (p == null) return obj("hfp", List.of());
        // Only units=metric converts temperatures; offset and length pick which hours after the
        // current one, 24 hours from now by default.
        boolean m = "metric".equalsIgnoreCase(q.get("units"));
        int offset = (int) num(q.get("offset"), 0), length = (int) num(q.get("length"), 24);
        // Starts at the current local hour with minutes cut off; entry i is i hours after it.
        ZonedDateTime start = now(p).truncatedTo(ChronoUnit.HOURS);
        List<J> hfp = new ArrayList<>();
        for (int i = offset; i < offset + length; i++) {
            ZonedDateTime h = start.plusHours(i);
            // d counts calendar days from the start, so hours past local midnight use the next
            // day's outlook and temperature curve.
            int d = (int) ChronoUnit.DAYS.between(start.toLocalDate(), h.toLocalDate());
            String[] o = outlook(p, d);
            int pp = (int) num(o.length > 2 ? o[2] : "0", 0);
            double t = tempAt(p, d, h.getHour()), rh = p.d("humidity"), mph = p.d("wind");
            hfp.add(obj("ccp", Math.min(100, 20 + pp), "d", o[1], "dp", r1(c(dewPoint(t, rh), m)),
                    "fl", r1(c(feelsLike(t, rh, mph), m)), "fdls", h.toLocalDateTime().format(ISO), "ic", (int) num(o[0], 1),
                    "pc", pp > 30 ? 1 : 0, "app", pp, "pp", pp, "pr", 0, "rh", (int) rh, "t", r1(c(t, m)),
                    "tp", o[1].toLowerCase(Locale.US).contains("storm") ? pp : 0, "wdd", (int) p.d("winddeg"),
                    "ws", r1(mph), "fll", feelsLikeLabel(t, mph)));
        }
        return obj("hfp", hfp);
    }

    J alerts(Map<String, String> q) {
        Rec p = locate(q);
        if (p == null) return obj("alertList", null);
        List<J> list = new ArrayList<>();
        ZonedDateTime now = now(p).truncatedTo(ChronoUnit.MINUTES);
        // Only alerts whose place field equals the located place id are listed; issued and expires
        // are hours before and after the current minute, 1 and 3 by default, so expires=0.5 gives
        // 30 minutes ahead.
        for (Rec a : alerts) {
            if (!p.s("id").equals(a.s("place"))) continue;
            ZonedDateTime issued = now.minusMinutes((long) (a.d("issued", 1) * 60)), expires = now.plusMinutes((long) (a.d("expires", 3) * 60));
            list.add(obj("AlertId", a.s("id"), "AlertType", a.s("type", "0"), "AlertTypeName", a.s("name", ""),
                    "Message", a.s("message", ""), "IssuedDateTimeLocalString", issued.toLocalDateTime().format(ISO),
                    "IssuedDateTimeUtcString", issued.withZoneSameInstant(ZoneOffset.UTC).format(ISO),
                    "ExpiredDateTimeLocalString", expires.toLocalDateTime().format(ISO),
                    "ExpiredDateTimeUtcString", expires.withZoneSameInstant(ZoneOffset.UTC).format(ISO)));
        }
        return obj("alertList", list);
    }

    J uv(Map<String, String> q) {
        Rec p = locate(q);
        if (p == null) return obj("UvPeriods", null);
        List<J> list = new ArrayList<>();
        ZonedDateTime h = now(p).truncatedTo(ChronoUnit.HOURS);
        // Twelve hourly values from the current hour: the stored UV index scaled by a sine that is
        // 0 at 06:00, 1 at 12:00 and 0 again at 18:00, with negatives clipped, so uv=8 at 09:00
        // gives round(8 x 0.707) = 6.
        for (int i = 0; i < 12; i++, h = h.plusHours(1)) {
            double s = Math.sin(Math.PI * (h.getHour() - 6) / 12);
            list.add(obj("UvIndex", (int) Math.round(p.d("uv", 0) * Math.max(0, s)),
                    "DateUtcString", h.withZoneSameInstant(ZoneOffset.UTC).format(ISO) + "Z"));
        }
        return obj("UvPeriods", list);
    }

    J pollen(Map<String, String> q) {
        Rec p = locate(q);
        // A place without a pollen field gets code 404 inside an ordinary 200 JSON reply, not an
        // HTTP error.
        if (p == null || !p.f.containsKey("pollen")) return obj("c", 404, "e", "No pollen forecast for this location");
        double pi = p.d("pollen");
        // Below 2.5 is low, below 4.9 low-medium, below 7.3 medium, below 9.7 medium-high,
        // otherwise high; 6.0 reads medium.
        String level = pi < 2.5 ? "low" : pi < 4.9 ? "low-medium" : pi < 7.3 ? "medium" : pi < 9.7 ? "medium-high" : "high";
        return obj("c", 0, "i", p.s("id"), "r", obj("pi", pi, "pp", p.s("pollentype", ""),
                "tdt", "Pollen is " + level + " today in " + p.s("city") + ", mostly " + p.s("pollentype", "mixed pollen") + "."));
    }

    J lightning(Map<String, String> q) {
        // location is 'lat,lon'; a missing or one-part value leaves a coordinate at 999 before the
        // strike search.
        String[] ll = q.getOrDefault("location", "").split(",");
        double lat = num(ll[0], 999), lon = ll.length > 1 ? num(ll[1], 999) : 999;
        List<Rec> near = strikesNear(lat, lon);
        if (near.isEmpty()) return obj("r", obj("acd", 0, "shm", "No lightning within 50 mi"));
        Rec s = near.get(0);
        double best = miles(lat, lon, s);
        // y and x give the initial great-circle bearing from the request point to the nearest
        // strike; atan2 returns -180..180, which compass normalizes.
        double y = Math.sin(Math.toRadians(s.d("lon") - lon)) * Math.cos(Math.toRadians(s.d("lat")));
        double x = Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(s.d("lat")))
                - Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.d("lat"))) * Math.cos(Math.toRadians(s.d("lon") - lon));
        // Rank by distance to the nearest strike: 4 within 5 mi, 3 within 10, 2 within 25, 1
        // beyond that.
        int rank = best <= 5 ? 4 : best <= 10 ? 3 : best <= 25 ? 2 : 1;
        return obj("r", obj("acd", rank, "shm", "Lightning " + Math.round(best) + " mi " + compass(Math.toDegrees(Math.atan2(y, x)))
                + ", " + (int) s.d("age", 0) + " min ago"));
    }

    /** The strikes of the last 30 minutes within 50 mi, nearest first. */
    List<Rec> strikesNear(double lat, double lon) {
        // Filters strikes by their age field (minutes, 0 when missing) and distance, then sorts by
        // a distance recomputed for each comparison.
        List<Rec> near = new ArrayList<>();
        for (Rec s : strikes) if (s.d("age", 0) <= 30 && miles(lat, lon, s) <= 50) near.add(s);
        near.sort(Comparator.comparingDouble(s -> miles(lat, lon, s)));
        return near;
    }

    static double miles(double lat, double lon, Rec s) {
        return km(lat, lon, s.d("lat"), s.d("lon")) / 1.60934;
    }

    /** The areas outside the contiguous US where lightning is offered, as boxes. */
    List<J> sparkAreas() {
        // One box per spark record with its name and north, south, west and east bounds; missing
        // bounds read as 0.
        return list(sparkAreas, a -> obj("n", a.s("name"), "north", a.d("north"), "south", a.d("south"),
                "west", a.d("west"), "east", a.d("east")));
    }

    /** The lightning page (SparkUrl?location=lat,lon): the strikes of the last 30 minutes within 50 mi, nearest first. */
    String sparkPage(Map<String, String> q) {
        // Same location parsing and strike search as lightning, written as an HTML list; the
        // heading gives the count even when it is 0.
        String[] ll = q.getOrDefault("location", "").split(",");
        double lat = num(ll[0], 999), lon = ll.length > 1 ? num(ll[1], 999) : 999;
        List<Rec> near = strikesNear(lat, lon);
        StringBuilder b = new StringBuilder("<html><body><h1>Lightning: " + near.size() + " strikes within 50 mi</h1><ul>");
        for (Rec s : near) b.append("<li>").append(Math.round(miles(lat, lon, s))).append(" mi, ")
                .append((int) s.d("age", 0)).append(" min ago</li>");
        return b.append("</ul></body></html>").toString();
    }

    // ---------------------------------------------------------------- cameras and images

    J cameraList(Map<String, String> q, String base) {
        Rec p = locate(q);
        List<J> list = new ArrayList<>();
        if (p != null) {
            List<Rec> near = new ArrayList<>();
            // Cameras within MAX_KM of the located place, nearest first; an unknown place gives an
            // empty list rather than null.
            for (Rec c : cameras) if (km(p.d("lat"), p.d("lon"), c.d("lat"), c.d("lon")) <= MAX_KM) near.add(c);
            near.sort(Comparator.comparingDouble(c -> km(p.d("lat"), p.d("lon"), c.d("lat"), c.d("lon"))));
            for (Rec c : near) {
                Rec cp = find(places, "id", c.s("place"));
                // distance is sent as a string of miles with one decimal; city and state come from
                // the camera's own place record and are empty when it has none; image URLs point
                // at frame 0 and the thumbnail under /img/camera.
                list.add(obj("img", base + "/img/camera/" + c.s("id") + "/0.png", "name", c.s("name", ""),
                        "city", cp == null ? "" : cp.s("city"), "distance", String.valueOf(r1(km(p.d("lat"), p.d("lon"), c.d("lat"), c.d("lon")) / 1.60934)),
                        "id", c.s("id"), "state", cp == null ? "" : cp.s("st", ""), "thumbnail", base + "/img/camera/" + c.s("id") + "/thumb.png"));
            }
        }
        return obj("cameraList", list);
    }

    J cameraImages(Map<String, String> q, String base) {
        Rec c = find(cameras, "id", q.get("ci"));
        List<String> imgs = new ArrayList<>();
        // One URL per frame, as many as the images field (1 if missing); an unknown camera id
        // gives imgs null.
        for (int i = 0; c != null && i < (int) c.d("images", 1); i++) imgs.add(base + "/img/camera/" + c.s("id") + "/" + i + ".png");
        return obj("weather", obj("Camera", obj("imgs", c == null ? null : imgs)));
    }

    /** ImageResize?u=&lt;host:port/path without "http://"&gt;&amp;t=png&amp;w=W[&amp;h=H]: only this server's images. */
    void resize(HttpExchange ex, Map<String, String> q) throws IOException {
        // u is host:port/path with no scheme: the part after the first slash must begin with img/,
        // and the rest goes to image with the same w and h, so 'h:1/img/photo/u1.png' resizes
        // photo u1.
        String u = q.getOrDefault("u", "");
        int slash = u.indexOf('/');
        BufferedImage img = slash >= 0 && u.startsWith("img/", slash + 1) ? image(u.substring(slash + 5), q) : null;
        if (img == null) send(ex, 404, "text/plain", "no such image");
        else send(ex, 200, "image/png", png(img));
    }

    /** Images under /img/: camera/&lt;id&gt;/&lt;n|thumb&gt;.png, photo/&lt;id&gt;.png, thumb/&lt;id&gt;.png, cms/&lt;n&gt;.png, pollenmap.png. */
    BufferedImage image(String name, Map<String, String> q) {
        // w and h of 0 mean not given, and each image kind then uses its own default size. A
        // trailing .png is stripped and the rest split on '/', so 'camera/c1/2.png' becomes
        // camera, c1, 2.
        int w = (int) num(q.get("w"), 0), h = (int) num(q.get("h"), 0);
        String[] s = name.replaceAll("\\.png$", "").split("/");
        // The pollen map ignores any further name parts and defaults to 400 by 250.
        if (s[0].equals("pollenmap")) return pollenMap(w > 0 ? w : 400, h > 0 ? h : 250);
        if (s.length == 3 && s[0].equals("camera") && find(cameras, "id", s[1]) != null) {
            boolean thumb = s[2].equals("thumb");
            int frame = thumb ? 0 : (int) num(s[2], -1), count = (int) find(cameras, "id", s[1]).d("images", 1);
            // A frame outside 0..images-1, or a last part that is neither a number nor 'thumb',
            // gives null and so a 404.
            if (frame < 0 || frame >= count) return null;
            // Thumbnails are fixed at 120 by 90; full frames default to 640 by 480, or to a 4:3
            // height when only w is given.
            BufferedImage img = card(s[1], thumb ? 120 : w > 0 ? w : 640, thumb ? 90 : h > 0 ? h : (w > 0 ? w * 3 / 4 : 480));
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            // A white bar along the bottom grows with the frame, which tells frames apart: frame 1
            // of 4 on a 640-wide image fills 640 x 2 / 4 = 320 pixels.
            g.fillRect(0, img.getHeight() - 8, img.getWidth() * (frame + 1) / count, 8);
            g.dispose();
            return img;
        }
        // Photos and thumbnails need a known photo id; thumbnails are 160 by 120 and full photos
        // default to 640 wide with a 4:3 height.
        if (s.length == 2 && (s[0].equals("photo") || s[0].equals("thumb")) && find(photos, "id", s[1]) != null) {
            boolean thumb = s[0].equals("thumb");
            int pw = thumb ? 160 : w > 0 ? w : 640, ph = thumb ? 120 : h > 0 ? h : pw * 3 / 4;
            BufferedImage img = card(s[1], pw, ph);
            byte[] up = uploads.get(s[1]);
            try {
                // Uploaded bytes are drawn scaled over the card when ImageIO can decode them; read
                // returns null for formats it does not know, which leaves the card as it is.
                BufferedImage src = up == null ? null : ImageIO.read(new ByteArrayInputStream(up));
                if (src != null) {
                    Graphics2D g = img.createGraphics();
                    g.drawImage(src, 0, 0, pw, ph, null);
                    g.dispose();
                }
            } catch (IOException e) {
                // not an image: the generated card stands in
            }
            return img;
        }
        // A CMS icon exists for each valid cms index and is 64 by 64.
        if (s.length == 2 && s[0].equals("cms") && item(cms, s[1], "title") != null) return card("cms" + s[1], 64, 64);
        return null;
    }

    /** A plain picture told apart by its name: a sky gradient, a ground band and a sun. */
    static BufferedImage card(String name, int w, int h) {
        // Depends only on name and size, so the same id always gives the same picture; the hue
        // comes from the low 8 bits of the name's hash code.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color sky = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        // Vertical gradient from the sky colour at the top row towards white at the bottom.
        for (int y = 0; y < h; y++) {
            g.setColor(blend(sky, Color.WHITE, (float) y / h));
            g.drawLine(0, y, w, y);
        }
        g.setColor(new Color(70, 110, 60));
        // The lower third is ground; h - h*2/3 covers the rows that integer division leaves over.
        g.fillRect(0, h * 2 / 3, w, h - h * 2 / 3);
        g.setColor(new Color(255, 220, 80));
        // Sun radius is a sixth of the shorter side, at least 4 pixels; its x comes from the hash,
        // and max(1, ...) prevents a modulo by zero when the image is no wider than the sun.
        int r = Math.max(4, Math.min(w, h) / 6);
        g.fillOval((Math.abs(name.hashCode()) % Math.max(1, w - 2 * r)), h / 8, 2 * r, 2 * r);
        g.dispose();
        return img;
    }

    /**
     * Linear mix of each RGB channel: t = 0 gives a, t = 1 gives b.
     */
    static Color blend(Color a, Color b, float t) {
        return new Color((int) (a.getRed() + (b.getRed() - a.getRed()) * t), (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * t),
                (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * t));
    }

    /** The lower 48 states, each place with a pollen index drawn as a dot from green (low) to red (high). */
    BufferedImage pollenMap(int w, int h) {
        // Longitude -125..-66 maps linearly onto the width and latitude 50..24 onto the height, so
        // longitude -95.5 lands at x = w/2; only places with a pollen field get a dot.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(200, 220, 240));
        g.fillRect(0, 0, w, h);
        int r = Math.max(3, w / 30);
        for (Rec p : places) {
            if (!p.f.containsKey("pollen")) continue;
            int x = (int) ((p.d("lon") + 125) / 59 * w), y = (int) ((50 - p.d("lat")) / 26 * h);
            // Dot colour runs from green at index 0 to red at 12 or more; the radius above is a
            // thirtieth of the width, at least 3 pixels.
            g.setColor(blend(new Color(40, 180, 40), new Color(220, 30, 30), (float) Math.min(1, p.d("pollen") / 12)));
            g.fillOval(x - r, y - r, 2 * r, 2 * r);
        }
        g.dispose();
        return img;
    }

    /**
     * Encodes to PNG in memory so send can state the exact length before writing the body.
     */
    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- map tiles

    /**
     * TileLink?layer=&amp;zoom=&amp;x=&amp;y=[&amp;frame=]: a 256-pixel tile of the world (2^zoom tiles across, Mercator),
     * each place a disc of MAX_KM around it shaded by the layer's value there from blue (low) to red
     * (high); the rest is clear. Layers: 52/54 radar and 45/47 satellite (today's chance of
     * precipitation; none where 0), 1 temperature, 19/26 high/low, 7/9 heat index/wind chill, 12 dew
     * point, 11 wind, 14 humidity, 17 pressure; any other (0: no layer) is clear. Animation frame n
     * is n half hours ago, each disc moved back upwind.
     */
    BufferedImage tile(Map<String, String> q) {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // world is the width of the whole map in pixels at this zoom: 256 at zoom 0, 2048 at zoom
        // 3.
        double world = 256 * Math.pow(2, num(q.get("zoom"), 0));
        for (Rec p : places) {
            double[] v = layerValue(q.getOrDefault("layer", "0"), p);
            if (v == null) continue;
            // frame n: n half hours ago, the weather stood upwind by the distance the wind covers
            double back = p.d("wind") * 1.60934 * num(q.get("frame"), 0) / 2, deg = Math.toRadians(p.d("winddeg"));
            // One degree of latitude is taken as 111 km and one of longitude as 111 km times the
            // cosine of latitude; a winddeg of 0 moves the disc north.
            double lat = p.d("lat") + back * Math.cos(deg) / 111, sin = Math.sin(Math.toRadians(lat));
            double lon = p.d("lon") + back * Math.sin(deg) / (111 * Math.cos(Math.toRadians(lat)));
            // Web Mercator pixel position in the whole world minus this tile's origin of 256 x and
            // 256 y; at zoom 0, latitude 0 and longitude 0 land at 128, 128.
            double x = world / 2 + world * lon / 360 - 256 * num(q.get("x"), 0);
            double y = world / 2 - world * Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) - 256 * num(q.get("y"), 0);
            // Disc radius in pixels: MAX_KM over the ground distance one pixel covers at this
            // latitude; at zoom 3 on the equator a pixel is about 19.6 km and the radius about 7.7
            // pixels.
            double r = MAX_KM / (40075 * Math.cos(Math.toRadians(lat)) / world);
            // Blue to red by where the value falls between the layer's low and high ends, clamped
            // to 0..1.
            g.setColor(blend(new Color(40, 80, 230), new Color(230, 30, 30), (float) Math.max(0, Math.min(1, (v[0] - v[1]) / (v[2] - v[1])))));
            g.fill(new java.awt.geom.Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r));
        }
        g.dispose();
        return img;
    }

    /** The layer's value at a place with its low and high ends, or null where it shows nothing. */
    static double[] layerValue(String layer, Rec p) {
        // Returns value, low end and high end in the data's units; for 65 F on layer 1 the colour
        // fraction is (65 + 20) / 130 = 0.65. Radar and satellite take today's chance from outlook
        // and skip places where it is 0.
        double t = p.d("temp"), rh = p.d("humidity"), mph = p.d("wind");
        return switch (layer) {
            case "52", "54", "45", "47" -> {
                double chance = num(outlook(p, 0)[2], 0);
                yield chance > 0 ? new double[]{chance, 0, 100} : null;
            }
            case "1" -> new double[]{t, -20, 110};
            case "19" -> new double[]{hi(p, 0), -20, 110};
            case "26" -> new double[]{lo(p, 0), -20, 110};
            case "7", "9" -> new double[]{feelsLike(t, rh, mph), -20, 110};
            case "12" -> new double[]{dewPoint(t, rh), -20, 80};
            case "11" -> new double[]{mph, 0, 50};
            case "14" -> new double[]{rh, 0, 100};
            case "17" -> new double[]{p.d("press", 29.92), 28.5, 31};
            default -> null;
        };
    }

    // ---------------------------------------------------------------- locations

    J pulseLoc(Rec p) {
        // Compact location object with the place id as ci; absent optional fields become empty
        // strings.
        return obj("c", p.s("country"), "t", p.s("state", ""), "sc", p.s("st", ""), "la", p.d("lat"), "lo", p.d("lon"),
                "cn", p.s("city"), "z", p.s("zip", ""), "d", p.s("dma", ""), "ci", p.s("id"));
    }

    /**
     * Places whose city, "city, st", state, country or zip starts with the text, or that are named
     * in full as the app writes them ("city, state" and "city, state, country"); nearest first.
     */
    List<Rec> byName(String text, double lat, double lon) {
        // Case-insensitive prefix match; a place is added once even when several of its names
        // match, and an empty or blank text matches nothing. 'spring' matches a city named
        // Springfield, and '12' any zip starting with 12.
        String t = text.trim().toLowerCase(Locale.US);
        List<Rec> out = new ArrayList<>();
        for (Rec p : places) {
            // The last candidate is the full name: 'city, state' for US places and 'city, state,
            // country' elsewhere.
            for (String n : new String[]{p.s("city"), p.s("city") + ", " + p.s("st", ""), p.s("state"), p.s("country"), p.s("zip"),
                    p.s("city") + ", " + p.s("state") + (isUs(p) ? "" : ", " + p.s("country"))}) {
                if (!t.isEmpty() && n != null && n.toLowerCase(Locale.US).startsWith(t)) { out.add(p); break; }
            }
        }
        // Results are ordered by distance from the given point, not by how well they match.
        out.sort(Comparator.comparingDouble(p -> km(lat, lon, p.d("lat"), p.d("lon"))));
        return out;
    }

    J search(Map<String, String> q) {
        // The sorting point comes from the location parameter when given, otherwise a fixed
        // default point, and unparsable parts become 0; the reply is a bare JSON array.
        String[] ll = q.getOrDefault("location", "39.8106,-98.5561").split(",");
        return arr(list(byName(q.getOrDefault("searchstring", ""), num(ll[0], 0), ll.length > 1 ? num(ll[1], 0) : 0), this::pulseLoc));
    }

    J revGeo(Map<String, String> q) {
        Rec p = locate(q);
        // An unknown place gives an empty object rather than null.
        return p == null ? obj() : pulseLoc(p);
    }

    J locDetails(Map<String, String> q) {
        Rec p = locate(q);
        // location is null when nothing is found; state here is the short state code.
        return obj("location", p == null ? null : obj("country", p.s("country"), "state", p.s("st", ""), "isUs", isUs(p),
                "zipCode", p.s("zip", ""), "cityCode", p.s("id"), "city", p.s("city"), "dma", p.s("dma", "")));
    }

    J citySearch(Map<String, String> q) {
        // Sorted from the same fixed point search uses by default, since this request carries no
        // location; results use longer key names than search.
        return obj("cityList", list(byName(q.getOrDefault("ss", ""), 39.8106, -98.5561), p -> obj("city", p.s("city"),
                "country", p.s("country"), "cityCode", p.s("id"), "zipCode", p.s("zip", ""), "state", p.s("st", ""),
                "isUs", isUs(p), "lat", p.d("lat"), "lon", p.d("lon"))));
    }

    /** Stations within reach of la/lo, nearest first; personal weather stations only with ipw=1. */
    J stations(Map<String, String> q) {
        // Missing or unparsable la and lo become 999; stations marked pws=yes are left out unless
        // ipw=1.
        double lat = num(q.get("la"), 999), lon = num(q.get("lo"), 999);
        List<Rec> near = new ArrayList<>();
        for (Rec s : stations) {
            if (km(lat, lon, s.d("lat"), s.d("lon")) <= MAX_KM && (!"yes".equals(s.s("pws")) || "1".equals(q.get("ipw")))) near.add(s);
        }
        near.sort(Comparator.comparingDouble(s -> km(lat, lon, s.d("lat"), s.d("lon"))));
        return obj("stationList", list(near, s -> {
            // Each station takes city and country from its place record; a station whose place is
            // unknown still appears, with empty strings and isUs false.
            Rec p = find(places, "id", s.s("place"));
            return obj("city", p == null ? "" : p.s("city"), "country", p == null ? "" : p.s("country"), "id", s.s("id"),
                    "name", s.s("name", s.s("id")), "state", p == null ? "" : p.s("st", ""), "isUs", p != null && isUs(p),
                    "lat", s.d("lat"), "lon", s.d("lon"), "type", (int) s.d("type", 1));
        }));
    }

    // ---------------------------------------------------------------- web pages

    /** The command keys that name this server's pages (video, FAQ) and the feedback address. */
    static List<J> pageKeys(String base) {
        // Video and FAQ links point at this server's pages; the feedback entries are fixed address
        // and subject strings.
        return List.of(obj("VideoLink", base + "/video"), obj("FaqLink", base + "/faq"),
                obj("FeedbackPhoneLink", "feedback@example.com"), obj("FeedbackPhoneSubject", "LLB Weather feedback - "),
                obj("FeedbackTabletLink", "feedback@example.com"), obj("FeedbackTabletSubject", "LLB Weather feedback - "));
    }

    /** The pages the app opens in web views or hands to the browser: /video, /faq, /hurricane, /spotlight; null for others. */
    String page(String path) {
        // Data text goes through esc before it enters the HTML; the hi and lo fields are written
        // as stored.
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "/video" -> {
                b.append("<h1>Weather video: today's outlook</h1>");
                for (Rec p : places) b.append("<p>").append(esc(placeName(p.s("id")))).append(": ").append(esc(p.s("desc", "")))
                        .append(", high ").append(p.s("hi")).append("&deg;F, low ").append(p.s("lo")).append("&deg;F</p>");
            }
            case "/faq" -> b.append("<h1>FAQ</h1><h2>Where does the weather come from?</h2><p>From ").append(places.size())
                    .append(" places in the stand-in server's data file.</p><h2>How do I add a location?</h2><p>Search for a city or zip code.</p>");
            case "/hurricane", "/spotlight" -> {
                // Both pages list alerts; /hurricane keeps only those whose name contains
                // hurricane or tropical in any case.
                boolean storms = path.equals("/hurricane");
                b.append(storms ? "<h1>Hurricane Center</h1>" : "<h1>Spotlight: active alerts</h1>");
                for (Rec a : alerts)
                    if (!storms || a.s("name", "").matches("(?i).*(hurricane|tropical).*"))
                        b.append("<h2>").append(esc(a.s("name"))).append(" - ").append(esc(placeName(a.s("place")))).append("</h2><p>")
                                .append(esc(a.s("message"))).append("</p>");
                // An empty page is detected by the absence of any h2 heading, which only alert
                // entries add.
                if (b.indexOf("<h2>") < 0) b.append(storms ? "<p>No tropical storms.</p>" : "<p>No alerts.</p>");
            }
            default -> {
                return null;
            }
        }
        return "<html><body>" + b + "</body></html>";
    }

    // ---------------------------------------------------------------- CMS menu

    static String item(List<Rec> list, String index, String field) {
        // Turns an index string into a field of the record at that list position; a non-numeric or
        // out-of-range index gives null, which callers treat as no such item.
        int i = (int) num(index, -1);
        return i >= 0 && i < list.size() ? list.get(i).s(field) : null;
    }

    J cms(String base) {
        List<J> items = new ArrayList<>();
        for (int i = 0; i < cms.size(); i++) {
            Rec c = cms.get(i);
            // Each item gets 11 consecutive site ids from 9000 + 20 i, so item 2 uses 9040 to 9050
            // and neighbouring items' ranges never overlap.
            int id = 9000 + 20 * i;
            // Icon and page URLs use the item's list position, matching the /img/cms/<n>.png and
            // /cms/page/<n> routes; indexOn is true unless on=no.
            items.add(obj("IconURLlgGrayScale", base + "/img/cms/" + i + ".png", "indexOn", !"no".equals(c.s("on")),
                    "URL", base + "/cms/page/" + i, "Title", c.s("title"), "AndroidSiteId", id, "AndroidTab7SiteId", id + 1,
                    "AndroidTab10SiteId", id + 2, "AndroidTab7SiteIdInter", id + 3, "AndroidTab10SiteIdInter", id + 4,
                    "NookSiteId", id + 5, "KindleFireSiteId", id + 6, "AndroidSiteIdRect", id + 7, "KindleFireSiteIdRect", id + 8,
                    "AndroidSiteIdLeaderboard", id + 9, "KindleFireSiteIdLeaderboard", id + 10));
        }
        // The items and a one-element TotalRecords list are wrapped in two levels of nesting.
        return obj("customtableitem_encustomtable_customindexes", List.of(obj("encustomtable_customindexes", items),
                obj("TotalRecords", List.of(obj("TotalRecords", items.size())))));
    }

    static String esc(String s) {
        // Ampersands are escaped before '<' so the '&lt;' just written is not turned into
        // '&amp;lt;'; null prints as empty.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
    }

    // ---------------------------------------------------------------- photos

    /** Photos carrying any of the comma-separated tags ("recent": all), newest first. */
    List<Rec> matching(String tagList) {
        // A photo matches when any requested tag, trimmed and compared case-insensitively, is one
        // of its comma-separated tags, or when any requested tag is 'recent'.
        List<Rec> out = new ArrayList<>();
        for (Rec p : photos) {
            for (String t : tagList.split("\\s*,\\s*")) {
                if (t.equalsIgnoreCase("recent") || List.of(p.s("tags", "").toLowerCase(Locale.US).split("\\s*,\\s*")).contains(t.toLowerCase(Locale.US))) {
                    out.add(p);
                    break;
                }
            }
        }
        // Ascending age means newest first; uploads carry negative ages and so come before photos
        // from the file with age 0 or more.
        out.sort(Comparator.comparingDouble(p -> p.d("age", 0)));
        return out;
    }

    List<J> photoList(List<Rec> list, int start, int size, String base, boolean thumbs) {
        List<J> out = new ArrayList<>();
        // Skips start entries, a negative start counting as 0, and returns at most size photos; a
        // start past the end gives an empty list.
        for (int i = Math.max(0, start); i < list.size() && out.size() < size; i++) {
            Rec p = list.get(i);
            String thumb = base + "/img/thumb/" + p.s("id") + ".png";
            // gls falls back to the place's display name when the photo has no location; f holds a
            // thumbnail object only when thumbs is set, as albums does.
            out.add(obj("pi", p.s("id"), "dl", base + "/img/photo/" + p.s("id") + ".png", "dtl", thumb, "c", p.s("comment", ""),
                    "sb", p.s("user", ""), "gls", p.s("location", placeName(p.s("place"))), "f", thumbs ? obj("Thumbnail", thumb) : null));
        }
        return out;
    }

    String placeName(String id) {
        Rec p = find(places, "id", id);
        // US places read 'city, st', others 'city, country'; an unknown id gives an empty string.
        return p == null ? "" : p.s("city") + ", " + (isUs(p) ? p.s("st", "") : p.s("country"));
    }

    J albums(Map<String, String> q, String base) {
        int n = (int) num(q.get("numberofphotos"), 10);
        // Each album lists the photos matching its own tags, up to numberofphotos per album, 10 by
        // default.
        return obj("r", list(albums, a -> obj("n", a.s("name"), "t", a.s("tags"), "p", obj("p", photoList(matching(a.s("tags")), 0, n, base, true)))));
    }

    J share(Map<String, String> q, String base) {
        List<J> c = new ArrayList<>();
        // type=photo answers title, description and link pairs for that photo, with null content
        // for an unknown id; any other type answers a fixed subject and HTML body.
        if ("photo".equalsIgnoreCase(q.get("type"))) {
            Rec p = find(photos, "id", q.get("id"));
            if (p == null) return obj("r", obj("c", null));
            String link = base + "/img/photo/" + p.s("id") + ".png", title = "Weather photo by " + p.s("user", "a reader");
            String text = p.s("comment", "") + " (" + p.s("location", placeName(p.s("place"))) + ")";
            c.add(obj("key", "title", "value", title));
            c.add(obj("key", "description", "value", text));
            c.add(obj("key", "link", "value", link));
        } else {
            c.add(obj("key", "subject", "value", "Lightning alerts from LLB Weather"));
            c.add(obj("key", "body_html", "value", "<p>Get lightning alerts near you with LLB Weather.</p>"));
        }
        return obj("r", obj("c", c));
    }

    J flag(Map<String, String> q) {
        String id = q.getOrDefault("photoid", "");
        // dfpw tells whether the photo id is known; the flags are echoed back joined by ', '.
        if (find(photos, "id", id) == null) return obj("dfpw", false, "m", "No photo " + id);
        return obj("dfpw", true, "m", "Thank you. Photo " + id + " was flagged: " + String.join(", ", q.getOrDefault("flags", "").split(",")));
    }

    J upload(String body) {
        // Field names are matched lower-cased, so photoTags and phototags both count; missing
        // fields become empty strings.
        Map<String, String> f = readFlatJson(body);
        // The age stored below reads the counter after this increment, so upload u1 gets age -2
        // and u2 gets -3, keeping later uploads first.
        String id = "u" + nextPhoto.getAndIncrement();
        Rec p = new Rec("photo");
        p.f.put("id", id);
        // Semicolons and whitespace between tags become commas, the separator matching splits on.
        p.f.put("tags", f.getOrDefault("phototags", "").replaceAll("[;\\s]+", ","));
        p.f.put("user", f.getOrDefault("username", ""));
        p.f.put("comment", f.getOrDefault("photocomments", ""));
        p.f.put("location", f.getOrDefault("photolocationstring", ""));
        p.f.put("age", String.valueOf(-nextPhoto.get()));
        try {
            // The MIME decoder accepts line breaks inside the base64 text; a decoding failure
            // returns an error object and leaves the photo out, though its id number is used up.
            uploads.put(id, Base64.getMimeDecoder().decode(f.getOrDefault("photodatabase64", "")));
        } catch (IllegalArgumentException e) {
            return obj("e", "photoDataBase64 is not base64");
        }
        // The photo is listed only after its bytes are stored, so image never finds the record
        // before its upload.
        photos.add(p);
        return obj("photoId", id);
    }

    /** Reads a flat JSON object of strings, numbers, booleans and nulls; keys lower-cased. */
    static Map<String, String> readFlatJson(String s) {
        // Starts just after the first '{', or at the very start when there is none, and reads
        // pairs until it meets something other than a quoted key, such as '}' or the end of the
        // text.
        Map<String, String> out = new HashMap<>();
        int[] i = {s.indexOf('{') + 1};
        while (true) {
            skip(s, i, " \t\r\n,");
            if (i[0] >= s.length() || s.charAt(i[0]) != '"') return out;
            // Text that ends inside a key or value throws StringIndexOutOfBoundsException, which
            // handle answers with a 500.
            String key = jsonString(s, i).toLowerCase(Locale.US);
            skip(s, i, " \t\r\n:");
            // String values are unescaped by jsonString; other values are taken raw up to the next
            // comma, brace or whitespace, and a literal null drops the key.
            if (s.charAt(i[0]) == '"') out.put(key, jsonString(s, i));
            else {
                int end = i[0];
                while (end < s.length() && ",} \t\r\n".indexOf(s.charAt(end)) < 0) end++;
                String v = s.substring(i[0], end);
                if (!v.equals("null")) out.put(key, v);
                i[0] = end;
            }
        }
    }

    /**
     * Advances the shared cursor i[0] past any of the given characters; the one-element array lets
     * helpers move the caller's position.
     */
    static void skip(String s, int[] i, String chars) {
        while (i[0] < s.length() && chars.indexOf(s.charAt(i[0])) >= 0) i[0]++;
    }

    static String jsonString(String s, int[] i) {
        StringBuilder b = new StringBuilder();
        for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
            char ch = s.charAt(i[0]);
            if (ch == '\\') {
                ch = s.charAt(++i[0]);
                switch (ch) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16)); i[0] += 4; }
                    default -> b.append(ch);
                }
            } else b.append(ch);
        }
        i[0]++;
        return b.toString();
    }

    // ---------------------------------------------------------------- data records and JSON text

    /** One line of the data file: its kind and its name=value fields. */
    static final class Rec {
        final String kind;
        /**
         * Keys are lower-case both for records read from the file and for those upload builds.
         */
        final Map<String, String> f = new ConcurrentHashMap<>();

        Rec(String kind) {
            this.kind = kind;
        }

        String s(String k) {
            return f.get(k);
        }

        String s(String k, String def) {
            return f.getOrDefault(k, def);
        }

        /**
         * Missing or unparsable fields read as 0, so a place with no lat or lon sits at 0, 0.
         */
        double d(String k) {
            return num(f.get(k), 0);
        }

        double d(String k, double def) {
            return num(f.get(k), def);
        }
    }

    /**
     * Trims before parsing; null or unparsable text gives the default, so callers never see a
     * NumberFormatException, and anything Double.parseDouble accepts, such as '1e3', is read.
     */
    static double num(String s, double def) {
        try {
            return s == null ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Rounds to one decimal with Math.round, so 12.34 becomes 12.3; r2 does the same to two
     * decimals.
     */
    static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** JSON text already written. */
    record J(String s) {
    }

    /**
     * Maps each item through fn in order, turning record lists into lists of JSON objects.
     */
    static <T> List<J> list(List<T> items, Function<T, J> fn) {
        List<J> out = new ArrayList<>();
        for (T t : items) out.add(fn.apply(t));
        return out;
    }

    /**
     * Arguments alternate key and value, and keys go through val like values, so a string key is
     * quoted and escaped; obj("a", 1, "b", null) gives {"a":1,"b":null}, and an odd count throws.
     */
    static J obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "," : "").append(val(kv[i])).append(':').append(val(kv[i + 1]));
        return new J(b.append('}').toString());
    }

    static J arr(List<?> items) {
        StringBuilder b = new StringBuilder("[");
        // A comma goes before every element except the first, detected by anything already after
        // the opening bracket.
        for (Object o : items) b.append(b.length() > 1 ? "," : "").append(val(o));
        return new J(b.append(']').toString());
    }

    /**
     * J text is inserted as written, lists become arrays, whole doubles below 1e15 lose their
     * decimal part so 3.0 prints as 3, other numbers and booleans use toString, and anything else
     * becomes a quoted string.
     */
    static String val(Object v) {
        if (v == null) return "null";
        if (v instanceof J j) return j.s;
        if (v instanceof List<?> l) return arr(l).s;
        if (v instanceof Double d) return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf(d.longValue()) : d.toString();
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char ch : v.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
