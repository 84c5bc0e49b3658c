package com.md.mdcms;

/**
 * Key of the X-Analysis plug-in API cache: host and X-Analysis version, compared by value.
 * Either part may be null.
 */
public record IXAnalysisHostVersion(String host, String version) {
}
