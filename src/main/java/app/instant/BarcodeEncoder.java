/*
 * Turns text into a QR code bit matrix of the requested pixel size through ZXing's QRCodeWriter,
 * and throws WriterException when the text cannot be encoded.
 */
package app.instant;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * QR codes for the ID card and widget.
 */
public final class BarcodeEncoder {
    public static BitMatrix encode(String text, int width, int height) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
    }
}
