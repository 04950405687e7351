package Decoder;

/** Stand-in for the Decoder library's Base64 encoder; hands on to java.util.Base64. */
public class BASE64Encoder {
    public String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
