package com.android.volley;

/**
 * Element type of AppSettings' cached data list; it holds nothing the app reads.
 */
public class CacheData {
}
