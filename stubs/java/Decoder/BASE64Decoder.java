// Stand-in for the BASE64Decoder library class (not served by any registry), for this project:
// hands on to the JDK's MIME Base64 decoder, which skips the line breaks in the key text.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
