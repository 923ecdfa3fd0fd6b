/*
 * Stand-in for Gson's JSON syntax error under its shortened name, which
 * parser/PageContentLoader catches. Retrofit reports the real error as a RetrofitError.
 */
package com.google.a;

public class aa extends RuntimeException {
}
