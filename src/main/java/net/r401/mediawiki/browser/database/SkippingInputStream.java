/*
 * Makes skip continue until n bytes are passed or the stream ends, rather than stopping after one
 * short skip.
 */
package net.r401.mediawiki.browser.database;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class SkippingInputStream extends FilterInputStream {

        public SkippingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = 0l;
            // For example, with n=10, if the wrapped stream skips 4 and then 0, one byte is read,
            // giving 5, and the loop continues; an n of 0 or less returns 0.
            while (skipped < n) {
                long step = in.skip(n - skipped);
                if (step == 0l) {
                    // The wrapped stream skipped nothing; read one byte to detect end of stream
                    if (read() < 0)
                        break;
                    step = 1l;
                }
                skipped += step;
            }
            return skipped;
        }
  }
