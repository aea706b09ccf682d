// Stand-in for the maker's SDK HTTP helper over HttpURLConnection. On HTTP 200 the body is under
// key "10"; otherwise "10" is absent. When the chat.server setting is given, every request goes there.
package cn.lorrolor.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NHttpUitls {
    private static final NHttpUitls INSTANCE = new NHttpUitls();

    public static NHttpUitls getInstance() {
        return INSTANCE;
    }

    /** The setting that points every request at this machine, such as http://127.0.0.1:8080. */
    public static String server() {
        return System.getProperty("chat.server");
    }

    static String route(String url) {
        String server = server();
        if (server == null || server.isEmpty() || url.startsWith(server)) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://[^/]*", server);
    }

    public Map<String, String> doGet(String url) {
        return request(url, null);
    }

    public Map<String, String> doPost(String url, Map<String, Object> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(url, form.toString());
    }

    public boolean doGetFile(String url, File file) {
        try {
            HttpURLConnection connection = open(url);
            if (connection.getResponseCode() != 200) {
                return false;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private Map<String, String> request(String url, String form) {
        Map<String, String> result = new HashMap<>();
        try {
            HttpURLConnection connection = open(url);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            if (code == 200) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    copy(in, body);
                }
                result.put("10", body.toString("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(route(url)).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
