// Stand-in for the grace HTTP library's client: runs one request synchronously over OkHttp.
package com.renvozo.grace.http;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

    private static volatile HttpClient instance;

    private final OkHttpClient baseClient = new OkHttpClient();

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * POSTs a form (multipart when files are attached) when the request has parameters, else GETs.
     * Throws on a malformed URL or a failed connection.
     */
    public HttpResponse execute(HttpRequest request, RequestConfig config) throws IOException {
        OkHttpClient.Builder builder = baseClient.newBuilder();
        if (config != null) {
            builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .followRedirects(config.isFollowRedirects());
        }
        HttpUrl url = HttpUrl.parse(request.getUrl() == null ? "" : request.getUrl());
        if (url == null) {
            throw new IOException("bad url: " + request.getUrl());
        }
        Request.Builder rb = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            rb.header(header.getKey(), header.getValue());
        }
        if (!request.getFiles().isEmpty()) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, File> file : request.getFiles().entrySet()) {
                body.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
            }
            rb.post(body.build());
        } else if (!request.getParams().isEmpty()) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                body.add(param.getKey(), param.getValue());
            }
            rb.post(body.build());
        }
        Response response = builder.build().newCall(rb.build()).execute();
        try {
            ResponseBody body = response.body();
            return new HttpResponse(response.code(), response.headers().toMultimap(), body == null ? "" : body.string());
        } finally {
            response.close();
        }
    }
}
