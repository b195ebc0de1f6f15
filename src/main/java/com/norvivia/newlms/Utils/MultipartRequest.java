/*
 * Uploads form fields and files in one Volley POST. getEntity builds a multipart entity from
 * params and files on first use and keeps it. getBodyContentType and getBody both read from that
 * entity, and getBody also keeps the written bytes. The reply bytes are decoded as UTF-8 and
 * handed unchanged to the listener.
 */
package com.norvivia.newlms.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley POST that sends the form fields and the file streams as multipart/form-data and delivers
 * the reply as text. Each stream goes under its key in the map (fileField when the key is empty),
 * with fileName as the file name.
 */
public class MultipartRequest extends Request<String> {

    private final Map<String, String> params;
    private final Map<String, InputStreamBody> files;
    private final String fileField;
    private final String fileName;
    private final Response.Listener<String> listener;
    private HttpEntity entity;
    /**
     * The written body, kept so that a later getBody call, such as on a retry, returns the same
     * bytes without writing the entity again.
     */
    private byte[] bodyBytes;

    public MultipartRequest(String url, Map<String, String> params, Map<String, InputStreamBody> files, String fileField, String fileName,
                            Response.ErrorListener errorListener, Response.Listener<String> listener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.files = files;
        this.fileField = fileField;
        this.fileName = fileName;
        this.listener = listener;
    }

    /**
     * Built once: the streams can be read only once.
     */
    private HttpEntity getEntity() {
        if (entity == null) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Field values and file names are encoded as UTF-8.
            builder.setCharset(StandardCharsets.UTF_8);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null value is sent as the text "null". Fields are added before files, each
                    // group in the map's own order.
                    builder.addTextBody(entry.getKey(), entry.getValue() == null ? "null" : entry.getValue(),
                            ContentType.create("text/plain", StandardCharsets.UTF_8));
                }
            }
            if (files != null) {
                for (Map.Entry<String, InputStreamBody> entry : files.entrySet()) {
                    // A null or an empty key falls back to fileField, so both can end up as
                    // separate parts under the same field name.
                    String field = entry.getKey() == null || entry.getKey().isEmpty() ? fileField : entry.getKey();
                    InputStreamBody body = entry.getValue();
                    // Each part is rebuilt around the same stream and content type so that every
                    // file is sent under fileName.
                    builder.addPart(field, new InputStreamBody(body.getInputStream(), body.getContentType(), fileName));
                }
            }
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public String getBodyContentType() {
        // The header's content type must come from the same entity as the body, or the multipart
        // boundary in the header would not match the one in the body.
        return getEntity().getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (bodyBytes != null) {
            return bodyBytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            getEntity().writeTo(out);
        } catch (IOException e) {
            // AuthFailureError is the only checked exception getBody may throw, so a read failure
            // is wrapped in it and the request ends with an error.
            throw new AuthFailureError("Could not read the file to upload", e);
        }
        bodyBytes = out.toByteArray();
        return bodyBytes;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The reply is read as UTF-8 whatever charset the headers name.
        String text = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
