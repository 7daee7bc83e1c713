package com.nordenia.stencil.lib.core.director;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Brings the feeds of the platform server to the device. Each feed is a JSON object
 * {"Id", "Type", "Rows": [...]} that the library fetches; it is kept as "<Id>.json" in the app's feeds folder, its files
 * are downloaded into the content folder (a "X.ziplf" page archive is unpacked into X_zip/ and
 * X_zip_single/, any other "X.zip" into X_zip/), and "Product" feeds fill the products,
 * prices_lists and assets tables. Observers are told the Type of each feed that changed.
 */
@Singleton
public class FeedSync extends Observable {

    private final Context context;

    @Inject
    public FeedSync(Application application) {
        this.context = application;
    }

    /**
     * A downloaded file (which need not exist yet) of the content folder, where the screens read
     * the files: "<APPLICATION_CODE>/<ACCOUNT_CODE>" under the app's external files.
     */
    public File file(String name) {
        File folder = new File(new File(context.getExternalFilesDir(null), context.getString(R.string.APPLICATION_CODE)),
                context.getString(R.string.ACCOUNT_CODE));
        return new File(folder, name);
    }

    private File feedFile(String feedId) {
        return new File(new File(context.getFilesDir(), "feeds"), feedId + ".json");
    }

    /** The rows of every stored feed of the given Type. */
    public List<JSONObject> rows(String type) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        File[] files = new File(context.getFilesDir(), "feeds").listFiles();
        if (files == null) {
            return rows;
        }
        for (File f : files) {
            try {
                JSONObject feed = new JSONObject(new String(read(new FileInputStream(f)), "UTF-8"));
                if (type.equals(feed.optString("Type"))) {
                    JSONArray array = feed.getJSONArray("Rows");
                    for (int i = 0; i < array.length(); i++) {
                        rows.add(array.getJSONObject(i));
                    }
                }
            } catch (IOException e) {
                // an unreadable feed counts as empty
            } catch (JSONException e) {
                // a malformed feed counts as empty
            }
        }
        return rows;
    }

    /** The stored feed with this id, or null. */
    public JSONObject feed(String feedId) {
        try {
            return new JSONObject(new String(read(new FileInputStream(feedFile(feedId))), "UTF-8"));
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fetches every feed the server lists, stores it, fills the tables and downloads the files;
     * one sync at a time in the process, also when a sync started after a login is still running.
     */
    public void sync() throws LeapException, IOException, JSONException {
        synchronized (FeedSync.class) {
            syncNow();
        }
    }

    private void syncNow() throws LeapException, IOException, JSONException {
        CommunicationHubSync hub = CommunicationHubSync.getInstance();
        JSONArray list = hub.listFeeds();
        List<JSONObject> feeds = new ArrayList<JSONObject>();
        for (int i = 0; i < list.length(); i++) {
            String id = list.getJSONObject(i).getString("FeedId");
            JSONObject feed = (JSONObject) hub.feedContent(id);
            feeds.add(feed);
            write(feed.toString().getBytes("UTF-8"), feedFile(id));
        }
        fillProducts();
        for (JSONObject feed : feeds) {
            changed(feed.getString("Type"));
        }
        String base = context.getString(R.string.server_url);
        for (JSONObject feed : feeds) {
            JSONArray rows = feed.getJSONArray("Rows");
            for (int i = 0; i < rows.length(); i++) {
                for (String name : filesOf(rows.getJSONObject(i))) {
                    download(base, name);
                }
            }
            changed(feed.getString("Type"));
        }
    }

    public void changed(String type) {
        setChanged();
        notifyObservers(type);
    }

    /** The server file names a row refers to: every value named "file" or "*File" at any depth. */
    private static List<String> filesOf(JSONObject row) throws JSONException {
        List<String> names = new ArrayList<String>();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = row.get(key);
            if (value instanceof JSONObject) {
                names.addAll(filesOf((JSONObject) value));
            } else if ((key.equals("file") || key.endsWith("File")) && value instanceof String && ((String) value).length() > 0) {
                names.add((String) value);
            }
        }
        return names;
    }

    /** Replaces the products, prices and product pictures with those of the "Product" feeds. */
    private void fillProducts() throws JSONException {
        ContentResolver resolver = context.getContentResolver();
        StencilContentUri uris = new StencilContentUri(context);
        resolver.delete(uris.getProductsUri(), null, null);
        resolver.delete(uris.getPriceUri(), null, null);
        resolver.delete(uris.getAssetUri(), null, null);
        for (JSONObject row : rows("Product")) {
            ContentValues product = new ContentValues();
            for (String column : new String[]{"catalogId", "catalogPage", "name", "description", "sku", "quantity",
                    "discriminator", "productCategory", "custom1", "custom2", "custom3", "custom4", "custom5", "custom6"}) {
                if (row.has(column)) {
                    product.put(column, row.getString(column));
                }
            }
            resolver.insert(uris.getProductsUri(), product);
            JSONObject prices = row.optJSONObject("prices");
            if (prices != null) {
                Iterator<String> lists = prices.keys();
                while (lists.hasNext()) {
                    String list = lists.next();
                    ContentValues price = new ContentValues();
                    price.put("sku", row.getString("sku"));
                    price.put("priceList", list);
                    price.put("ammount", prices.getString(list));
                    resolver.insert(uris.getPriceUri(), price);
                }
            }
            if (row.has("pictureFile")) {
                ContentValues asset = new ContentValues();
                asset.put("assetid", row.getString("sku") + "-01");
                asset.put("contentpath", file(row.getString("pictureFile")).getAbsolutePath());
                resolver.insert(uris.getAssetUri(), asset);
            }
        }
    }

    private void download(String base, String name) throws IOException {
        File target = file(name);
        if (target.exists()) {
            return;
        }
        byte[] body;
        try {
            body = get(base + "/files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        } catch (FileNotFoundException e) {
            android.util.Log.e("FeedSync", "the server has no file " + name);
            return;
        }
        if (name.endsWith(".ziplf")) {
            unzip(body, file(name.replace(".ziplf", "_zip")));
            unzip(body, file(name.replace(".ziplf", "_zip_single")));
        } else if (name.contains(".zip")) {
            unzip(body, file(name.replace(".zip", "_zip")));
        }
        write(body, target);
    }

    private static void unzip(byte[] zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            File out = new File(dir, entry.getName());
            if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                continue;
            }
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            write(bytes.toByteArray(), out);
        }
        in.close();
    }

    /** Writes through a temporary file, so a file that exists is complete. */
    private static void write(byte[] body, File target) throws IOException {
        target.getParentFile().mkdirs();
        File part = new File(target.getPath() + ".part");
        OutputStream out = new FileOutputStream(part);
        out.write(body);
        out.close();
        target.delete();
        if (!part.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new FileNotFoundException(url);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
