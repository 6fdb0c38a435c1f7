package com.telredex.positive_sdk.base.activity.webview;

/**
 * Options of a web page screen. WebViewActivity keeps a field of this type; nothing reads it yet.
 */
public class WebViewBuilder {
}
