package com.renvozo.library.abtesting;

/**
 * Told the stored codes (JSON) after each request ends, and whenever codes are saved.
 */
public interface ABTestingListener {

    void onRequestFinished(String json);

    void onCodesSaved(String json);
}
