/*
 * Gives an Android app one object that finds and connects to a printer over Bluetooth, USB or
 * network, turns print requests (text, 1D and 2D barcodes, bitmaps, stored images) into command
 * byte arrays, and passes every request to a single ServiceManager. Public methods return nothing
 * about the outcome: bytes are handed to ServiceManager, and argument or memory errors are posted
 * to the application Handler with this object's hashCode as the message object. The only state
 * kept here is the page-mode flag. setPageMode sets it, while setStandardMode and formFeed clear
 * it, and it decides whether text and 1D barcodes get a security prefix and whether page-layout
 * commands are sent at all. A device has to be connected through one of the connect overloads
 * before printing requests can reach a printer.
 */
package com.zebra.zq110;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zebra.zq110.print.BarCodeManager;
import com.zebra.zq110.print.BitmapManager;
import com.zebra.zq110.property.CodePageManager;
import com.zebra.zq110.service.ServiceManager;
import com.zebra.zq110.utility.Command;
import com.zebra.zq110.utility.TripleDes;

import java.nio.ByteBuffer;

public class ZQ110 {
    /**
     * Static and not final, so setting it to true turns on the Log calls of every instance at
     * once; array arguments then appear in the log only as their identity strings.
     */
    public static boolean D = false;
    public static final String TAG = "ZQ110";
    //
    // Text alignment
    //
    public static final int ALIGNMENT_LEFT = 0;
    /**
     * Every command builder below treats any alignment value other than CENTER or RIGHT as left,
     * including negative or out-of-range values.
     */
    public static final int ALIGNMENT_CENTER = 1;
    public static final int ALIGNMENT_RIGHT = 2;
    //
    // Text size
    //
    public static final int TEXT_SIZE_HORIZONTAL1 = 0;
    /**
     * Horizontal multipliers fill the upper four bits (steps of 16) and vertical ones the lower
     * four, so one of each is added: HORIZONTAL2 + VERTICAL3 = 16 + 2 = 18 (0x12), which printText
     * writes as its single size byte.
     */
    public static final int TEXT_SIZE_HORIZONTAL2 = 16;
    public static final int TEXT_SIZE_HORIZONTAL3 = 32;
    public static final int TEXT_SIZE_HORIZONTAL4 = 48;
    public static final int TEXT_SIZE_HORIZONTAL5 = 64;
    public static final int TEXT_SIZE_HORIZONTAL6 = 80;
    public static final int TEXT_SIZE_HORIZONTAL7 = 96;
    public static final int TEXT_SIZE_HORIZONTAL8 = 112;
    public static final int TEXT_SIZE_VERTICAL1 = 0;
    public static final int TEXT_SIZE_VERTICAL2 = 1;
    public static final int TEXT_SIZE_VERTICAL3 = 2;
    public static final int TEXT_SIZE_VERTICAL4 = 3;
    public static final int TEXT_SIZE_VERTICAL5 = 4;
    public static final int TEXT_SIZE_VERTICAL6 = 5;
    public static final int TEXT_SIZE_VERTICAL7 = 6;
    public static final int TEXT_SIZE_VERTICAL8 = 7;
    //
    // Text attributes
    //
    public static final int TEXT_ATTRIBUTE_FONT_A = 0;
    /**
     * Attributes are bit flags combined with OR; font A is simply neither the B bit (1) nor the C
     * bit (2). printText tests B before C and 1-dot underline before 2-dot, so FONT_B | FONT_C (3)
     * prints font B.
     */
    public static final int TEXT_ATTRIBUTE_FONT_B = 1;
    public static final int TEXT_ATTRIBUTE_FONT_C = 2;
    public static final int TEXT_ATTRIBUTE_UNDERLINE1 = 4;   // 1 dot thickness
    public static final int TEXT_ATTRIBUTE_UNDERLINE2 = 8;   // 2 dot thickness
    public static final int TEXT_ATTRIBUTE_EMPHASIZED = 16;
    public static final int TEXT_ATTRIBUTE_REVERSE = 32;
    //
    // Bitmap width
    //
    public static final int BITMAP_WIDTH_FULL = -1;
    /**
     * printBitmap and defineNvImage read -1 as the printer's maximum width and 0 as the bitmap's
     * own width; any positive width is clamped to the maximum.
     */
    public static final int BITMAP_WIDTH_NONE = 0;
    //
    // Barcode type / HRI position
    //
    public static final int BAR_CODE_UPC_A = 0x41;
    /**
     * print1dBarcode accepts only these nine type codes and returns silently for any other value;
     * the HRI position is passed unchanged to BarCodeManager.
     */
    public static final int BAR_CODE_UPC_E = 0x42;
    public static final int BAR_CODE_EAN13 = 0x43;
    public static final int BAR_CODE_EAN8 = 0x44;
    public static final int BAR_CODE_CODE39 = 0x45;
    public static final int BAR_CODE_ITF = 0x46;
    public static final int BAR_CODE_CODABAR = 0x47;
    public static final int BAR_CODE_CODE93 = 0x48;
    public static final int BAR_CODE_CODE128 = 0x49;
    public static final int HRI_CHARACTER_NOT_PRINTED = 0;
    public static final int HRI_CHARACTERS_ABOVE_BAR_CODE = 1;
    public static final int HRI_CHARACTERS_BELOW_BAR_CODE = 2;
    public static final int HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = 3;
    //
    // QR Code Model
    public static final int QR_CODE_MODEL1 = 0x31;
    /**
     * Model and error-correction values are passed straight to BarCodeManager.getQrCode; the
     * shorter printQrCode overload always uses level L.
     */
    public static final int QR_CODE_MODEL2 = 0x32;
    //
    // Error Correction Level
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_L = 0x30;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_M = 0x31;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_Q = 0x32;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_H = 0x33;
    //
    // Aztec mode
    public static final int AZTEC_DATA_MODE = 0x00;//표준데이터 모드
    /**
     * Passed unchanged to BarCodeManager.getAztec as the mode argument.
     */
    public static final int AZTEC_GS1_MODE = 0x01;//GS1 모드
    public static final int AZTEC_UNICODE_MODE = 0x02;//Unicode모드
    //
    // code page
    //
    public static final byte CODE_PAGE_437_USA = 0x00;
    /**
     * Code page identifiers are not in numeric order; the trailing comments give each value in
     * decimal. A code page chosen here decides how printText turns characters into bytes, because
     * it encodes with ServiceManager's current code page.
     */
    public static final byte CODE_PAGE_KATAKANA = 0x01;
    public static final byte CODE_PAGE_850_MULTILINGUAL = 0x02;
    public static final byte CODE_PAGE_860_PORTUGUESE = 0x03;
    public static final byte CODE_PAGE_863_CANADIAN_FRENCH = 0x04;
    public static final byte CODE_PAGE_865_NORDIC = 0x05;
    public static final byte CODE_PAGE_FARSI = 0x1b;  // 27
    public static final byte CODE_PAGE_1252_LATIN1 = 0x10;  // 16
    public static final byte CODE_PAGE_1253_GREEK = 0x18;  // 24
    public static final byte CODE_PAGE_1254_TURKISH = 0x19;  // 25
    public static final byte CODE_PAGE_1255_HEBREW_NEW_CODE = 0x21;  // 33
    public static final byte CODE_PAGE_1256_ARABIC = 0x28;  // 40
    public static final byte CODE_PAGE_1257_BALTIC = 0x1a;  // 26
    public static final byte CODE_PAGE_THAI11 = 0x22;  // 34
    public static final byte CODE_PAGE_THAI14 = 0x1f;  // 31
    public static final byte CODE_PAGE_THAI16 = 0x27;  // 39
    public static final byte CODE_PAGE_THAI18 = 0x23;  // 35
    public static final byte CODE_PAGE_THAI42 = 0x17;  // 23
    public static final byte CODE_PAGE_1251_CYRILLIC = 0x1c;  // 28
    public static final byte CODE_PAGE_1250_CZECH = 0x2f;  // 47
    public static final byte CODE_PAGE_LATIN9 = 0x30;  // 48
    public static final byte CODE_PAGE_1258_VIETNAM = 0x29;  // 41
    public static final byte CODE_PAGE_KHMER_CAMBODIA = 0x2a;  // 42
    public static final byte CODE_PAGE_855_CYRILLIC = 0x24;  // 36
    public static final byte CODE_PAGE_866_CYRILLIC2 = 0x11;  // 17
    public static final byte CODE_PAGE_857_TURKISH = 0x25;  // 37
    public static final byte CODE_PAGE_852_LATIN2 = 0x12;  // 18
    public static final byte CODE_PAGE_858_EURO = 0x13;  // 19
    public static final byte CODE_PAGE_737_GREEK = 0x1d;  // 29
    public static final byte CODE_PAGE_775_BALTIC = 0x1e;  // 30
    public static final byte CODE_PAGE_928_GREEK = 0x26;  // 38
    public static final byte CODE_PAGE_862_HEBREW_DOS_CODE = 0x15; // 21
    public static final byte CODE_PAGE_864_ARABIC = 0x16; // 22
    //
    // Direction of 2D barcode printing
    //
    public static final int DIRECTION_0_DEGREE_ROTATION = 0;
    /**
     * printQrCode always passes the 0-degree value, so the other rotations are not reachable
     * through this class's QR methods.
     */
    public static final int DIRECTION_90_DEGREE_ROTATION = 1;
    public static final int DIRECTION_180_DEGREE_ROTATION = 2;
    public static final int DIRECTION_270_DEGREE_ROTATION = 3;
    //
    // GS1 DataBar type
    //
    public static final int GS1_DATABAR_RSS14 = 0x32;//RSS14
    public static final int GS1_DATABAR_RSS14_TRUNCATED = 0x33;//RSS14 truncated
    public static final int GS1_DATABAR_RSS14_STACKED = 0x34;//RSS14 Stacked
    public static final int GS1_DATABAR_RSS14_STACKED_OMNI = 0x35;//RSS14 Stacked omni-directional
    public static final int GS1_DATABAR_UPC_A = 0x38;
    public static final int GS1_DATABAR_UPC_E = 0x39;
    public static final int GS1_DATABAR_EAN13 = 0x3A;
    public static final int GS1_DATABAR_EAN8 = 0x3B;
    public static final int GS1_DATABAR_UCC_EAN128_CC_A_B = 0x3C;
    public static final int GS1_DATABAR_UCC_EAN128_CC_C = 0x3D;
    //
    // Direct I/O Analysis
    //
    public static final int PROCESS_NONE = 0;
    /**
     * Each request code is the previous one plus 1, running from PROCESS_NONE = 0 to
     * PROCESS_GET_SENTINEL_CHARACTER3 = 19. Inserting a code in the middle renumbers every code
     * after it.
     */
    public static final int PROCESS_RESPONSE = PROCESS_NONE + 1;
    public static final int PROCESS_GET_STATUS = PROCESS_RESPONSE + 1;
    public static final int PROCESS_GET_STATUS1 = PROCESS_GET_STATUS + 1;
    public static final int PROCESS_GET_STATUS2 = PROCESS_GET_STATUS1 + 1;
    public static final int PROCESS_GET_PRINTER_ID = PROCESS_GET_STATUS2 + 1;
    public static final int PROCESS_AUTO_STATUS_BACK = PROCESS_GET_PRINTER_ID + 1;
    public static final int PROCESS_EXECUTE_DIRECT_IO = PROCESS_AUTO_STATUS_BACK + 1;
    public static final int PROCESS_SET_SINGLE_BYTE_FONT = PROCESS_EXECUTE_DIRECT_IO + 1;
    public static final int PROCESS_GET_NV_IMAGE_KEY_CODES = PROCESS_SET_SINGLE_BYTE_FONT + 1;
    public static final int PROCESS_DEFINE_NV_IMAGE = PROCESS_GET_NV_IMAGE_KEY_CODES + 1;
    public static final int PROCESS_REMOVE_NV_IMAGE = PROCESS_DEFINE_NV_IMAGE + 1;
    public static final int PROCESS_UPDATE_FIRMWARE = PROCESS_REMOVE_NV_IMAGE + 1;
    public static final int PROCESS_CONNECTED = PROCESS_UPDATE_FIRMWARE + 1;
    public static final int PROCESS_MSR_TRACK = PROCESS_CONNECTED + 1;
    public static final int PROCESS_GET_BATTERY_STATUS = PROCESS_MSR_TRACK + 1;
    public static final int PROCESS_GET_MSR_MODE = PROCESS_GET_BATTERY_STATUS + 1;
    public static final int PROCESS_GET_SENTINEL_CHARACTER1 = PROCESS_GET_MSR_MODE + 1;
    public static final int PROCESS_GET_SENTINEL_CHARACTER2 = PROCESS_GET_SENTINEL_CHARACTER1 + 1;
    public static final int PROCESS_GET_SENTINEL_CHARACTER3 = PROCESS_GET_SENTINEL_CHARACTER2 + 1;
    //
    // Status
    //
    public static final int STATUS_NORMAL = 0x00;
    ///받는 STATUS값 : 배터리 완충 48
    ///받는 STATUS값 : 배터리 High 49
    ///받는 STATUS값 : 배터리 Middle 50
    ///받는 STATUS값 : 배터리 Low 51
    ///커버 열림 4
    ///받는 STATUS값 : 프린팅 중단 32
    public static final int STATUS_BATTERY_FULL = '0';//배터리 완충
    /**
     * Battery levels are ASCII digit characters: FULL '0' is 48, and HIGH, MIDDLE and LOW are 49,
     * 50 and 51, not the small integers 0 to 3.
     */
    public static final int STATUS_BATTERY_HIGH = '1';
    public static final int STATUS_BATTERY_MIDDLE = '2';
    public static final int STATUS_BATTERY_LOW = '3';
    public static final int STATUS_COVER_OPEN = 0x04;
    public static final int STATUS_PAPER_FED = 0x08;
    /**
     * 0x0c is COVER_OPEN (0x04) and PAPER_FED (0x08) together, so a bit test against either of
     * those also matches a near-end value.
     */
    public static final int STATUS_PAPER_NEAR_END = 0x0c;
    public static final int STATUS_PRINTING_STOPPED = 0x20;
    public static final int STATUS_ERROR_OCCURRED = 0x40;
    /**
     * 0x60 is PRINTING_STOPPED (0x20) and ERROR_OCCURRED (0x40) together; the same overlap applies
     * when masking.
     */
    public static final int STATUS_PAPER_NOT_PRESENT = 0x60;
    //
    // Automatic status back
    //
    public static final int AUTO_STATUS_UNRECOVERABLE_ERROR = 0x02;
    /**
     * AUTO_STATUS_NO_PAPER (0x0c) is the AUTO_RECOVERABLE_ERROR and OFF_LINE bits combined, so
     * single-bit tests for those two also match it.
     */
    public static final int AUTO_STATUS_AUTO_RECOVERABLE_ERROR = 0x04;
    public static final int AUTO_STATUS_OFF_LINE = 0x08;
    public static final int AUTO_STATUS_NO_PAPER = 0x0c;
    public static final int AUTO_STATUS_COVER_OPEN = 0x20;
    public static final int AUTO_STATUS_PAPER_FED = 0x40;
    //
// Message from Service to application
//
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * These are Message.what values, with 9 and 11 unused. The three error codes are posted by
     * this class with hashCode() as the message object, so an app with several instances can tell
     * which one raised them.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_LOG = 6;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    public static final int MESSAGE_PRINT_COMPLETE = 8;
    public static final int MESSAGE_USB_DEVICE_SET = 10;
    public static final int MESSAGE_NETWORK_DEVICE_SET = 12;
    public static final int MESSAGE_ERROR_INVALID_ARGUMENT = 13;
    public static final int MESSAGE_ERROR_OUT_OF_MEMORY = 14;
    public static final int MESSAGE_ERROR_NV_MEMORY_CAPACITY = 15;

    // Key names used with Bundle
    public static final String KEY_STRING_DEVICE_NAME = "device_name";
    /**
     * Bundle keys for data carried with handler messages; KEY_STRING_MSR_TRACK1 to 3 match the
     * three MSR tracks.
     */
    public static final String KEY_STRING_TOAST = "toast";
    public static final String KEY_STRING_MSR_TRACK1 = "msr_track1";
    public static final String KEY_STRING_MSR_TRACK2 = "msr_track2";
    public static final String KEY_STRING_MSR_TRACK3 = "msr_track3";
    public static final String KEY_STRING_PRINTER_ID = "printer_id";
    public static final String KEY_STRING_CODE_PAGE = "code_page";
    public static final String KEY_STRING_DIRECT_IO = "direct_io";
    /**
     * Connection states, ordered from idle to connected.
     */
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_CONNECTING = 1; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 2;  // now connected to a remote device
    //
    // Printer ID
//
    public static final int PRINTER_ID_FIRMWARE_VERSION = 0x41;
    public static final int PRINTER_ID_MANUFACTURER = 0x42;
    public static final int PRINTER_ID_PRINTER_MODEL = 0x43;
    public static final int PRINTER_ID_CODE_PAGE = 0x45;
    /**
     * 65535 is the largest value two bytes can hold; defineNvImage refuses converted image data
     * longer than this and posts MESSAGE_ERROR_NV_MEMORY_CAPACITY instead.
     */
    private static final int MAX_NV_GRAPHIC_SIZE = 65535;
    /**
     * Key and name strings for NV image key codes and direct I/O results; this class itself only
     * declares them.
     */
    public static final String NV_IMAGE_KEY_CODES = "nv_image_key_codes";
    public static final String EXECUTE_DIRECT_IO = "EXECUTE_DIRECT_IO";

    //
// MSR mode
//
    public static final int MSR_MODE_TRACK123_COMMAND = 'A';
    /**
     * MSR modes are ASCII letters 'A' to 'H' (65 to 72).
     */
    public static final int MSR_MODE_TRACK1_AUTO = 'B';
    public static final int MSR_MODE_TRACK2_AUTO = 'C';
    public static final int MSR_MODE_TRACK3_AUTO = 'D';
    public static final int MSR_MODE_TRACK12_AUTO = 'E';
    public static final int MSR_MODE_TRACK23_AUTO = 'F';
    public static final int MSR_MODE_TRACK123_AUTO = 'G';
    public static final int MSR_MODE_NOT_USED = 'H';
    /**
     * printRasterBitImage splits taller images into raster commands of at most this many rows
     * each.
     */
    private static final int MAX_BITMAP_HEIGHT = 1662;
    /**
     * Created once in the constructor and never replaced; every public method except
     * decryptTrackData's key lookup ends in a call on it.
     */
    private ServiceManager mServiceManager;
    /**
     * Used here only to post the invalid-argument, out-of-memory and NV-capacity error messages.
     */
    private Handler mApplicationHandler;
    /**
     * Local record of page mode. It is not read back from the printer, so page-mode commands sent
     * through executeDirectIo leave it unchanged.
     */
    private boolean mIsPageMode;

    /**
     * Building the object starts no connection; a find or connect method must be called
     * afterwards.
     */
    public ZQ110(Context context, Handler handler, Looper looper) {
        if (D) {
            Log.i(TAG, "+++ ZQ110 PRINTER +++");
            Log.d(TAG, "Build.VERSION.CODENAME: " + Build.VERSION.CODENAME
                    + "\nBuild.VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL
                    + "\nBuild.VERSION.RELEASE: " + Build.VERSION.RELEASE
                    + "\nBuild.VERSION.SDK_INT: " + Build.VERSION.SDK_INT
                    + "\nBuild.BOARD: " + Build.BOARD
                    + "\nBuild.BOOTLOADER: " + Build.BOOTLOADER
                    + "\nBuild.BRAND: " + Build.BRAND
                    + "\nBuild.CPU_ABI: " + Build.CPU_ABI
                    + "\nBuild.CPU_ABI2: " + Build.CPU_ABI2
                    + "\nBuild.DEVICE: " + Build.DEVICE
                    + "\nBuild.DISPLAY: " + Build.DISPLAY
                    + "\nBuild.FINGERPRINT: " + Build.FINGERPRINT
                    + "\nBuild.HARDWARE: " + Build.HARDWARE
                    + "\nBuild.HOST: " + Build.HOST
                    + "\nBuild.ID: " + Build.ID
                    + "\nBuild.MANUFACTURER: " + Build.MANUFACTURER
                    + "\nBuild.MODEL: " + Build.MODEL
                    + "\nBuild.PRODUCT: " + Build.PRODUCT
                    + "\nBuild.SERIAL: " + Build.SERIAL
                    + "\nBuild.TAGS: " + Build.TAGS
                    + "\nBuild.TIME: " + Build.TIME
                    + "\nBuild.TYPE: " + Build.TYPE
                    + "\nBuild.USER: " + Build.USER);
        }


        mApplicationHandler = handler;
        // ServiceManager receives this object's hashCode as its identifier, the same value this
        // class puts into its own error messages, together with the caller's Handler and Looper.
        mServiceManager = new ServiceManager(hashCode(), context, handler, looper);
    }


    public void findBluetoothPrinters() {
        if (D) {
            Log.i(TAG, "++ findBluetoothPrinters() ++");
        }

        mServiceManager.findBluetoothPrinters();
    }

    /**
     * None of the connect overloads returns a result; each only hands its device selector to
     * ServiceManager.
     */
    public void connect(String macAddr) {
        if (D) {
            Log.i(TAG, "++ connect(" + macAddr + ") ++");
        }

        mServiceManager.connect(macAddr);
    }

    public void connect(String macAddr, int macAddrType, int btChannels) {
        if (D) {
            Log.i(TAG, "++ connect(" + macAddr + ", " + macAddrType + ", " + btChannels + ") ++");
        }
            mServiceManager.connect(macAddr, macAddrType, btChannels);
    }

    public void connect() {
        if (D) {
            Log.i(TAG, "++ connect() ++");
        }
        mServiceManager.connect();
    }

    public void findUsbPrinters() {
        if (D) {
            Log.d(TAG, "++ findUsbPrinters() ++");
        }

        mServiceManager.findUsbPrinters();
    }

    public void connect(UsbDevice usbDevice) {
        if (D) {
            Log.i(TAG, "++ connect(" + usbDevice + ") ++");
        }

        mServiceManager.connect(usbDevice);
    }

    /**
     * Unlike its siblings this method writes no debug log; the timeout is passed through
     * unchanged.
     */
    public void findNetworkPrinters(int timeout) {

        mServiceManager.findNetworkPrinters(timeout);

    }

    /**
     * Automatic status back is switched off first, while the link is still open, so the disable
     * command can still be sent before ServiceManager drops the connection.
     */
    public void disconnect() {
        if (D) {
            Log.i(TAG, "++ disconnect() ++");
        }

        automateStatusBack(false);
        mServiceManager.disconnect();
    }

    /**
     * Queues the PROCESS_GET_STATUS1 request with argument 0, not PROCESS_GET_STATUS; nothing is
     * returned here.
     */
    public void getStatus() {
        if (D) {
            Log.i(TAG, "++ getStatus() ++");
        }

        mServiceManager.executeCommand(PROCESS_GET_STATUS1, 0);
    }

    /**
     * Unlike most methods this one returns a value directly, taken from ServiceManager.
     */
    public String getMacAddress() {
        if (D) {
            Log.i(TAG, "++ getMacAddress() ++");
        }

        return mServiceManager.getMacAddress();
    }

    public void getBatteryStatus() {
        if (D) {
            Log.i(TAG, "++ getBatteryStatus() ++");
        }

        mServiceManager.executeCommand(PROCESS_GET_BATTERY_STATUS, 0);
    }


    /**
     * Sends the initialization bytes without waiting; mIsPageMode keeps its current value.
     */
    public void initialize() {
        if (D) {
            Log.i(TAG, "++ initialize() ++");
        }
        mServiceManager.executeCommand(Command.INITIALIZATION, false);
    }

    public void executeDirectIo(byte[] data, boolean waitResponse) {

        if (D) {
            Log.i(TAG, "++ directIo(" + data + ", " + waitResponse + ") ++");
        }

        // A null or empty array is ignored without any message to the handler.
        if (data == null || data.length == 0) {
            return;
        }


        // With a response wanted the bytes go through the PROCESS_EXECUTE_DIRECT_IO request path;
        // otherwise they are written as a plain command that does not wait.
        if (waitResponse) {
            // Get response

            mServiceManager.executeCommand(PROCESS_EXECUTE_DIRECT_IO, data);
        } else {
            // Does not get response

            mServiceManager.executeCommand(data, false);
        }
    }

    /**
     * Builds one command holding an optional security prefix, alignment, font, underline,
     * emphasis, reverse, character size and the encoded text, then sends it as a single write.
     */
    public void printText(String text, int textAlign, int textAttribute, int textSize, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printText(" + text + ", " + textAlign + ", " + textAttribute + ", " + textSize + ", " + waitResponse + ") ++");
        }

        // A null text returns silently; an empty string still sends the full formatting sequence
        // with no characters.
        if (text == null) {
            return;
        }

        byte[] escapeSequence = null;
        // Text is encoded with the code page ServiceManager currently holds, so a prior
        // setSingleByteFont changes the bytes produced for the same string.
        byte[] textArray = CodePageManager.getBytes(text, mServiceManager.getCodePage());
        int size = 0;

        // The size counts only the LEFT, FONT_A and OFF variants, so each alternative command
        // written into the same slot must have that same length, or ByteBuffer.put throws
        // BufferOverflowException.
        size += Command.ALIGNMENT_LEFT.length;
        size += Command.DEVICE_FONT_A.length;
        size += Command.UNDERLINE_OFF.length;
        size += Command.EMPHASIZED_OFF.length;
        size += Command.REVERSE_OFF.length;
        // CHARACTER_SIZE is followed by one byte holding textSize.
        size += Command.CHARACTER_SIZE.length + 1; // +1 for character size
        size += textArray.length;

        // Nothing is ever put into this reserved byte; allocate zero-fills, and array() returns
        // the whole backing array, so the command always ends with a 0 byte after the text.
        size += 1; // trailing byte

        // The security code is added only in standard mode; in page mode the buffer starts
        // directly with alignment.
        if (!mIsPageMode) {
            escapeSequence = com.zebra.zq110.property.SecurityManager.getSecurityCode();

            size += escapeSequence.length;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(size);

        if (!mIsPageMode) {
            byteBuffer.put(escapeSequence);
        }

        if (textAlign == ALIGNMENT_CENTER) {
            byteBuffer.put(Command.ALIGNMENT_CENTER);
        } else if (textAlign == ALIGNMENT_RIGHT) {
            byteBuffer.put(Command.ALIGNMENT_RIGHT);
        } else {
            byteBuffer.put(Command.ALIGNMENT_LEFT);
        }

        // Example: FONT_C | EMPHASIZED = 2 | 16 = 18. The test 18 & 1 is 0, so font B is skipped;
        // 18 & 2 is 2, so font C is chosen; 18 & 16 later turns emphasis on.
        if ((textAttribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
            byteBuffer.put(Command.DEVICE_FONT_B);
        } else if ((textAttribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
            byteBuffer.put(Command.DEVICE_FONT_C);
        } else {
            byteBuffer.put(Command.DEVICE_FONT_A);
        }

        // If both underline bits are set (4 | 8 = 12), the 1-dot test comes first and wins.
        if ((textAttribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
            byteBuffer.put(Command.UNDERLINE_1DOT_THICK);
        } else if ((textAttribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
            byteBuffer.put(Command.UNDERLINE_2DOT_THICK);
        } else {
            byteBuffer.put(Command.UNDERLINE_OFF);
        }

        // Each attribute is sent as either on or off, never left out, so a style from an earlier
        // call cannot carry over into this text.
        if ((textAttribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
            byteBuffer.put(Command.EMPHASIZED_ON);
        } else {
            byteBuffer.put(Command.EMPHASIZED_OFF);
        }

        if ((textAttribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
            byteBuffer.put(Command.REVERSE_ON);
        } else {
            byteBuffer.put(Command.REVERSE_OFF);
        }

        byteBuffer.put(Command.CHARACTER_SIZE);
        // The cast keeps only the low 8 bits; the TEXT_SIZE constants added together stay within 0
        // to 119.
        byteBuffer.put((byte) textSize);
        byteBuffer.put(textArray);

        mServiceManager.executeCommand(byteBuffer.array(), waitResponse);
    }

    /**
     * BarCodeManager produces the complete barcode command, alignment included, and this method
     * only prepends the security code in standard mode.
     */
    public void print1dBarcode(String barcodeData, int barcodeType, int barcodeHeight, int barcodeBarThickness, int barcodeHRIPosition, int alignment, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ print1dBarcode(" + barcodeData + ", " + barcodeType + ", " + barcodeHeight + ", " + barcodeBarThickness + ", " + barcodeHRIPosition + ", " + alignment + ") ++");
        }

        // Null or empty data returns silently with no handler message, unlike the invalid-argument
        // case below.
        if (barcodeData == null || barcodeData.length() == 0) {
            return;
        }

        // Unsupported barcode types are ignored
        switch (barcodeType) {
            case BAR_CODE_UPC_A:
            case BAR_CODE_UPC_E:
            case BAR_CODE_EAN13:
            case BAR_CODE_EAN8:
            case BAR_CODE_CODE39:
            case BAR_CODE_ITF:
            case BAR_CODE_CODABAR:
            case BAR_CODE_CODE93:
            case BAR_CODE_CODE128:
                break;
            default:
                return;
        }

        // Data bytes come from String.getBytes with the platform default charset, not from the
        // code page printText uses.
        byte[] barcodeArray = BarCodeManager.get1DBarCode(barcodeData.getBytes(), barcodeType, barcodeHeight, barcodeBarThickness, barcodeHRIPosition, alignment);

        // A null result means BarCodeManager rejected the arguments; the app is told through
        // MESSAGE_ERROR_INVALID_ARGUMENT and nothing is sent.
        if (barcodeArray == null) {
            mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, hashCode()).sendToTarget();
            return;
        }

        int size = barcodeArray.length;
        byte[] escapeSequence = null;

        // Same rule as printText: the prefix is added only outside page mode, and the size grows
        // by its length before allocation.
        if (!mIsPageMode) {
            escapeSequence = com.zebra.zq110.property.SecurityManager.getSecurityCode();

            size += escapeSequence.length;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(size);

        if (!mIsPageMode) {
            byteBuffer.put(escapeSequence);
        }

        byteBuffer.put(barcodeArray);

        mServiceManager.executeCommand(byteBuffer.array(), waitResponse);
    }

    /**
     * Sends alignment plus the PDF417 command from BarCodeManager in both modes, with no security
     * prefix.
     */
    public void printPdf417(String barcodeData, int alignment, int widthMultiplier, int errorCorrectionLevel, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printPdf417(" + barcodeData + ", " + alignment + ", " + widthMultiplier + ", " + errorCorrectionLevel + ") ++");
        }

        byte[] barcodeArray = BarCodeManager.getPdf417(barcodeData.getBytes(), widthMultiplier, errorCorrectionLevel);

        // Sized with the left-alignment length, so the center and right commands must match it in
        // length.
        ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length + barcodeArray.length);

        if (alignment == ALIGNMENT_CENTER) {
            byteBuffer.put(Command.ALIGNMENT_CENTER);
        } else if (alignment == ALIGNMENT_RIGHT) {
            byteBuffer.put(Command.ALIGNMENT_RIGHT);
        } else {
            byteBuffer.put(Command.ALIGNMENT_LEFT);
        }

        byteBuffer.put(barcodeArray);

        mServiceManager.executeCommand(byteBuffer.array(), waitResponse);
    }

    /**
     * Logs its own arguments, then delegates with error-correction level L.
     */
    public void printQrCode(String barcodeData, int alignment, int model, int cellSize, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printQrCode(" + barcodeData + ", " + alignment + ", " + model + ", " + cellSize + ", " + waitResponse + ") ++");
        }

        printQrCode(barcodeData, alignment, model, cellSize, QR_CODE_ERROR_CORRECTION_LEVEL_L, waitResponse);
    }

    public void printQrCode(String barcodeData, int alignment, int model, int cellSize, int errorCorrectionLevel, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printQrCode(" + barcodeData + ", " + alignment + ", " + model + ", " + cellSize + ", " + errorCorrectionLevel + ", " + waitResponse + ") ++");
        }

        // Rotation is fixed at 0 degrees; data bytes use the platform default charset.
        byte[] barcodeArray = BarCodeManager.getQrCode(barcodeData.getBytes(), model, cellSize, errorCorrectionLevel, DIRECTION_0_DEGREE_ROTATION);

        if (barcodeArray == null) {
            mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, hashCode()).sendToTarget();
            return;
        }

        int size = barcodeArray.length;

        // In page mode no alignment command is added and the buffer holds only the QR bytes; no
        // security prefix is added in either mode.
        if (!mIsPageMode) {
            size += Command.ALIGNMENT_LEFT.length;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(size);

        if (!mIsPageMode) {
            if (alignment == ALIGNMENT_CENTER) {
                byteBuffer.put(Command.ALIGNMENT_CENTER);
            } else if (alignment == ALIGNMENT_RIGHT) {
                byteBuffer.put(Command.ALIGNMENT_RIGHT);
            } else {
                byteBuffer.put(Command.ALIGNMENT_LEFT);
            }
        }

        byteBuffer.put(barcodeArray);

        mServiceManager.executeCommand(byteBuffer.array(), waitResponse);
    }

    /**
     * Same layout as printPdf417: an alignment command followed by the Data Matrix bytes from
     * BarCodeManager, with no prefix and no page-mode check.
     */
    public void printDataMatrix(String barcodeData, int alignment, int cellSize, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printDataMatrix(" + barcodeData + ", " + alignment + ", " + cellSize + ") ++");
        }

        byte[] barcodeArray = BarCodeManager.getDataMatrix(barcodeData.getBytes(), cellSize);

        ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length + barcodeArray.length);

        if (alignment == ALIGNMENT_CENTER) {
            byteBuffer.put(Command.ALIGNMENT_CENTER);
        } else if (alignment == ALIGNMENT_RIGHT) {
            byteBuffer.put(Command.ALIGNMENT_RIGHT);
        } else {
            byteBuffer.put(Command.ALIGNMENT_LEFT);
        }

        byteBuffer.put(barcodeArray);

        mServiceManager.executeCommand(byteBuffer.array(), waitResponse);
    }

    /**
     * Alignment command followed by the DataBar bytes; type, maximum width and width multiplier go
     * unchanged to BarCodeManager.
     */
    public void printGs1Databar(String barcodeData, int alignment, int barcodeType, int maximumWidth, int widthMultiplier, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printGs1Databar(" + barcodeData + ", " + alignment + ", " + barcodeType + ", " + maximumWidth + ", " + widthMultiplier + ", " + waitResponse + ") ++");
        }

        byte[] barcodeArray = BarCodeManager.getGs1Databar(barcodeData.getBytes(), barcodeType, maximumWidth, widthMultiplier);

        ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length + barcodeArray.length);

        if (alignment == ALIGNMENT_CENTER) {
            byteBuffer.put(Command.ALIGNMENT_CENTER);
        } else if (alignment == ALIGNMENT_RIGHT) {
            byteBuffer.put(Command.ALIGNMENT_RIGHT);
        } else {
            byteBuffer.put(Command.ALIGNMENT_LEFT);
        }

        byteBuffer.put(barcodeArray);

        mServiceManager.executeCommand(byteBuffer.array(), waitResponse);
    }

    /**
     * Alignment command followed by the Aztec bytes built from the data, mode and width
     * multiplier.
     */
    public void printAztec(String barcodeData, int alignment, int mode, int widthMultiplier, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printAztec(" + barcodeData + ", " + alignment + ", " + mode + ", " + widthMultiplier + ", " + waitResponse + ") ++");
        }

        byte[] barcodeArray = BarCodeManager.getAztec(barcodeData.getBytes(), mode, widthMultiplier);

        ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length + barcodeArray.length);

        if (alignment == ALIGNMENT_CENTER) {
            byteBuffer.put(Command.ALIGNMENT_CENTER);
        } else if (alignment == ALIGNMENT_RIGHT) {
            byteBuffer.put(Command.ALIGNMENT_RIGHT);
        } else {
            byteBuffer.put(Command.ALIGNMENT_LEFT);
        }

        byteBuffer.put(barcodeArray);

        mServiceManager.executeCommand(byteBuffer.array(), waitResponse);
    }

    public void lineFeed(int lineFeedNumber, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ lineFeed(" + lineFeedNumber + ", " + waitResponse + ") ++");
        }

        // The buffer holds exactly lineFeedNumber bytes, so each LINE_FEED written must be one
        // byte. A count of 0 sends an empty array, and a negative count makes allocate throw
        // IllegalArgumentException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(lineFeedNumber);

        for (int i = 0; i < lineFeedNumber; i++) {
            byteBuffer.put(Command.LINE_FEED);
        }

        mServiceManager.executeCommand(byteBuffer.array(), waitResponse);
    }

    /**
     * Decodes the file at full size and passes the result to the Bitmap overload; any
     * out-of-memory error during decoding or conversion is reported to the handler instead of
     * propagating.
     */
    public void printBitmap(String file, int alignment, int rasterWidth, int brightThreshold, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printBitmap(" + file + ", " + alignment + ", " + rasterWidth + ", " + brightThreshold + ") ++");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving the decoded size;
        // inSampleSize 1 keeps every pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            // decodeFile returns null for a missing or unreadable file, and the overload then
            // returns silently without posting any message.
            printBitmap(BitmapFactory.decodeFile(file, options), alignment, rasterWidth, brightThreshold, waitResponse);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, hashCode()).sendToTarget();
        }
    }

    /**
     * Resolves the raster width, converts the bitmap to printer raster data and hands it to
     * printRasterBitImage; a null bitmap is ignored.
     */
    public void printBitmap(Bitmap bitmap, int alignment, int rasterWidth, int brightThreshold, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printBitmap(" + bitmap + ", " + alignment + ", " + rasterWidth + ", " + brightThreshold + ") ++");
        }

        if (bitmap == null) {
            return;
        }

        int maxBitmapWidth = mServiceManager.getMaxWidth();

        // -1 is checked first so FULL is not swallowed by the negative branch. With a maximum of
        // 384: -1 gives 384, 0 or -5 give the bitmap's own width, and 500 is clamped to 384 below.
        if (rasterWidth == BITMAP_WIDTH_FULL) {
            rasterWidth = maxBitmapWidth;
        } else if (rasterWidth == BITMAP_WIDTH_NONE || rasterWidth < 0) {
            rasterWidth = bitmap.getWidth();
        }

        if (rasterWidth > maxBitmapWidth) {
            rasterWidth = maxBitmapWidth;
        }

        byte[] data = null;

        try {
            // Any RuntimeException from the conversion is reported as MESSAGE_ERROR_OUT_OF_MEMORY,
            // and nothing is sent.
            data = BitmapManager.bitmap2printerData(bitmap, rasterWidth, brightThreshold, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, hashCode()).sendToTarget();
            return;
        }

        // The height is computed for the same raster width used in the conversion, so rows in data
        // and the height header agree.
        printRasterBitImage(data, rasterWidth, BitmapManager.getBitmapHeight(bitmap, rasterWidth), alignment, waitResponse);

    }

    /**
     * Sends the raster data as one or more commands, each with alignment, RASTER_BIT_IMAGE_NORMAL,
     * a 4-byte size header and up to MAX_BITMAP_HEIGHT rows.
     */
    private void printRasterBitImage(byte[] data, int width, int height, int alignment, boolean waitResponse) {
        int loopCnt = 1;

        // The image is sent in chunks of at most MAX_BITMAP_HEIGHT rows
        if (height > MAX_BITMAP_HEIGHT) {
            // Ceiling division: height 4000 gives (3999 / 1662) + 1 = 3 chunks of 1662, 1662 and
            // 676 rows; a height of exactly 1662 gives 1 chunk.
            loopCnt = ((height - 1) / MAX_BITMAP_HEIGHT) + 1;
        }

        // Bytes per raster row; data must hold at least scanLineWidth * height bytes, or arraycopy
        // throws IndexOutOfBoundsException.
        int scanLineWidth = BitmapManager.bytesOfWidth(width);

        for (int i = 0; i < loopCnt; i++) {
            int readHeight = MAX_BITMAP_HEIGHT;

            // Only the last chunk is shorter. For height 4000 and i = 2, 4000 > 4986 is false, so
            // readHeight = 4000 - 3324 = 676.
            if (!(height > ((i + 1) * MAX_BITMAP_HEIGHT))) {
                readHeight = height - i * MAX_BITMAP_HEIGHT;
            }

            byte[] readData = new byte[scanLineWidth * readHeight];

            // Chunk i starts i * 1662 rows into data, each row scanLineWidth bytes long.
            System.arraycopy(data, i * MAX_BITMAP_HEIGHT * scanLineWidth, readData, 0, readData.length);

            ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length + Command.RASTER_BIT_IMAGE_NORMAL.length + 4 + readData.length);

            if (alignment == ALIGNMENT_CENTER) {
                byteBuffer.put(Command.ALIGNMENT_CENTER);
            } else if (alignment == ALIGNMENT_RIGHT) {
                byteBuffer.put(Command.ALIGNMENT_RIGHT);
            } else {
                byteBuffer.put(Command.ALIGNMENT_LEFT);
            }

            byteBuffer.put(Command.RASTER_BIT_IMAGE_NORMAL);
            // Width in bytes and row count are each written low byte then high byte. Example: 48
            // gives 0x30, 0x00, and 1662 gives 0x7E, 0x06 (6 * 256 + 126).
            byteBuffer.put((byte) (scanLineWidth % 0x100));
            byteBuffer.put((byte) (scanLineWidth / 0x100));
            byteBuffer.put((byte) (readHeight % 0x100));
            byteBuffer.put((byte) (readHeight / 0x100));
            byteBuffer.put(readData);

            // Only the final chunk may wait for a response; earlier chunks are always sent without
            // waiting.
            mServiceManager.executeCommand(byteBuffer.array(), (i < loopCnt - 1) ? false : waitResponse);

            try {
                // Blocks the calling thread 5 seconds after every chunk, the last included, so a
                // 3-chunk image takes at least 15 seconds to return. An interrupt is only printed;
                // the loop continues and the interrupt flag stays cleared.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the file the same way as printBitmap and passes the bitmap on; a failed decode
     * yields null, and the overload then returns silently.
     */
    public void defineNvImage(String file, int rasterWidth, int brightThreshold, int imageNumber) {
        if (D) {
            Log.i(TAG, "++ defineNvImage(" + file + ", " + rasterWidth + ", " + brightThreshold + ", " + imageNumber + ") ++");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        defineNvImage(BitmapFactory.decodeFile(file, options), rasterWidth, brightThreshold, imageNumber);
    }

    /**
     * Converts the bitmap as printBitmap does, then wraps it in a single NV image definition
     * command sent through PROCESS_DEFINE_NV_IMAGE rather than as a plain write.
     */
    public void defineNvImage(Bitmap bitmap, int rasterWidth, int brightThreshold, int imageNumber) {
        if (D) {
            Log.i(TAG, "++ defineNvImage(" + bitmap + ", " + rasterWidth + ", " + brightThreshold + ", " + imageNumber + ") ++");
        }

        if (bitmap == null) {
            return;
        }

        int maxBitmapWidth = mServiceManager.getMaxWidth();

        if (rasterWidth == BITMAP_WIDTH_FULL) {
            rasterWidth = maxBitmapWidth;
        } else if (rasterWidth == BITMAP_WIDTH_NONE || rasterWidth < 0) {
            rasterWidth = bitmap.getWidth();
        }

        if (rasterWidth > maxBitmapWidth) {
            rasterWidth = maxBitmapWidth;
        }

        byte[] data = null;

        try {
            data = BitmapManager.bitmap2printerData(bitmap, rasterWidth, brightThreshold, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, hashCode()).sendToTarget();
            return;
        }

        // The size limit is checked on the converted data alone, before the header is added.
        if (data.length > MAX_NV_GRAPHIC_SIZE) {
            mApplicationHandler.obtainMessage(MESSAGE_ERROR_NV_MEMORY_CAPACITY, hashCode()).sendToTarget();
            return;
        }

        int rasterHeight = BitmapManager.getBitmapHeight(bitmap, rasterWidth);

        if (D) {
            Log.d(TAG, "data.length: " + data.length + ", width: " + rasterWidth + ", height: " + rasterHeight);
        }

        // Layout: definition command, 2 length bytes, function bytes, 2 image-number digits, 1
        // byte, 4 bytes of width and height, 1 byte, then the raster data.
        int capacity = 0;

        capacity += Command.NV_IMAGE_DEFINITION.length + 2; // + 2 for number of data
        capacity += Command.NV_IMAGE_DEFINITION_FUNCTION.length + 2; // + 2 for image number
        capacity += 1;
        capacity += 4; // + 2 for number of columns, +2 for number of rows
        capacity += 1;
        capacity += data.length;

        if (D) {
            Log.d(TAG, "capacity: " + capacity);
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);

        byteBuffer.put(Command.NV_IMAGE_DEFINITION);
        capacity -= 5; // number of data excludes the first 5 bytes
        // The reduced count is written low byte then high byte right after the definition command.
        byteBuffer.put((byte) (capacity % 0x100));
        byteBuffer.put((byte) (capacity / 0x100));
        byteBuffer.put(Command.NV_IMAGE_DEFINITION_FUNCTION);
        // The image number becomes two ASCII decimal digits: 7 gives '0','7' and 42 gives '4','2'.
        // Only 0 to 99 produce two decimal digits.
        byteBuffer.put((byte) ('0' + (imageNumber / 10)));
        byteBuffer.put((byte) ('0' + (imageNumber % 10)));
        byteBuffer.put((byte) 1);
        // Width here is the raster width in dots as resolved above, while printRasterBitImage
        // sends bytes per row; both width and height are written low byte first.
        byteBuffer.put((byte) (rasterWidth % 0x100));
        byteBuffer.put((byte) (rasterWidth / 0x100));
        byteBuffer.put((byte) (rasterHeight % 0x100));
        byteBuffer.put((byte) (rasterHeight / 0x100));
        byteBuffer.put((byte) ('1'));
        byteBuffer.put(data);

        mServiceManager.executeCommand(PROCESS_DEFINE_NV_IMAGE, byteBuffer.array());
    }

    /**
     * Prints a stored image by number, using the same two-digit encoding as defineNvImage between
     * the print command and its footer.
     */
    public void printNvImage(int imageNumber, boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printNvImage(" + imageNumber + ", " + waitResponse + ") ++");
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(Command.NV_IMAGE_PRINT.length + 2 + Command.NV_IMAGE_PRINT_FOOTER.length);

        byteBuffer.put(Command.NV_IMAGE_PRINT);
        byteBuffer.put((byte) ('0' + (imageNumber / 10)));
        byteBuffer.put((byte) ('0' + (imageNumber % 10)));
        byteBuffer.put(Command.NV_IMAGE_PRINT_FOOTER);

        mServiceManager.executeCommand(byteBuffer.array(), waitResponse);
    }

    /**
     * Removes one stored image, with the number encoded as two ASCII digits, through the
     * PROCESS_REMOVE_NV_IMAGE request.
     */
    public void removeNvImage(int imageNumber) {
        if (D) {
            Log.i(TAG, "++ removeNvImage(" + imageNumber + ") ++");
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(Command.NV_IMAGE_REMOVAL.length + 2);

        byteBuffer.put(Command.NV_IMAGE_REMOVAL);
        byteBuffer.put((byte) ('0' + (imageNumber / 10)));
        byteBuffer.put((byte) ('0' + (imageNumber % 10)));

        mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, byteBuffer.array());
    }

    /**
     * Uses the same request code as single removal, with the remove-all command bytes instead of a
     * numbered one.
     */
    public void removeAllNvImage() {
        if (D) {
            Log.i(TAG, "++ removeAllNvImage() ++");
        }

        mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, Command.NV_IMAGE_ALL_REMOVAL);
    }

    public void getDefinedNvImageKeyCodes() {
        if (D) {
            Log.i(TAG, "++ getDefinedNvImageKeyCodes() ++");
        }

        // Only queues the request; this method returns nothing.
        mServiceManager.executeCommand(PROCESS_GET_NV_IMAGE_KEY_CODES, 0);
    }

    public void setSingleByteFont(int codePage) {
        if (D) {
            Log.i(TAG, "++ setSingleByteFont(" + codePage + ") ++");
        }

        // The code page goes through a request rather than a raw write, so ServiceManager handles
        // the change that printText later reads back through getCodePage.
        mServiceManager.executeCommand(PROCESS_SET_SINGLE_BYTE_FONT, codePage);
    }

    public void getPrinterId(int printerId) {
        if (D) {
            Log.i(TAG, "++ getPrinterId(" + printerId + ") ++");
        }

        mServiceManager.executeCommand(PROCESS_GET_PRINTER_ID, printerId);
    }

    /**
     * Sent without waiting; disconnect also calls this with false.
     */
    public void automateStatusBack(boolean enable) {
        if (D) {
            Log.i(TAG, "++ automateStatusBack(" + enable + ") ++");
        }

        if (enable) {
            mServiceManager.executeCommand(Command.ENABLE_ASB, false);
        } else {
            mServiceManager.executeCommand(Command.DISABLE_ASB, false);
        }
    }

    public void formFeed(boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ formFeed(" + waitResponse + ") ++");
        }

        // Leaving page mode here means later printText and print1dBarcode calls start adding the
        // security prefix again, and page-only commands stop being sent.
        if (mIsPageMode) {
            mIsPageMode = false;
        }

        mServiceManager.executeCommand(Command.FORM_FEED, waitResponse);
    }

    public void setPageMode() {
        if (D) {
            Log.i(TAG, "++ setPageMode() ++");
        }

        // The flag is set before the command is sent and does not depend on whether the send
        // succeeds.
        mIsPageMode = true;

        mServiceManager.executeCommand(Command.PAGE_MODE, false);
    }

    public void setStandardMode() {
        if (D) {
            Log.i(TAG, "++ setStandardMode() ++");
        }

        mIsPageMode = false;

        mServiceManager.executeCommand(Command.STANDARD_MODE, false);
    }

    /**
     * Does nothing outside page mode. Each of x, y, width and length is written low byte then high
     * byte; for example width 384 gives 0x80, 0x01.
     */
    public void setPrintArea(int x, int y, int width, int length) {
        if (D) {
            Log.i(TAG, "++ setPrintArea(" + x + ", " + y + ", " + width + ", " + length + ") ++");
        }

        if (mIsPageMode) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(Command.PRINT_AREA.length + 8);

            byteBuffer.put(Command.PRINT_AREA);
            byteBuffer.put((byte) (x % 0x100));
            byteBuffer.put((byte) (x / 0x100));
            byteBuffer.put((byte) (y % 0x100));
            byteBuffer.put((byte) (y / 0x100));
            byteBuffer.put((byte) (width % 0x100));
            byteBuffer.put((byte) (width / 0x100));
            byteBuffer.put((byte) (length % 0x100));
            byteBuffer.put((byte) (length / 0x100));

            mServiceManager.executeCommand(byteBuffer.array(), false);
        }
    }

    public void setPrintDirection(int direction) {
        if (D) {
            Log.i(TAG, "++ setPrintDirection(" + direction + ") ++");
        }

        if (mIsPageMode) {
            // Only 1, 2 and 3 pick another direction; 0 and every other value fall to
            // left-to-right. Outside page mode nothing is sent.
            switch (direction) {
                case 1:
                    // Bottom-to-top
                    mServiceManager.executeCommand(Command.PRINT_DIRECION_BOTTOM_TO_TOP, false);
                    break;
                case 2:
                    // Right-to-left
                    mServiceManager.executeCommand(Command.PRINT_DIRECION_RIGHT_TO_LEFT, false);
                    break;
                case 3:
                    // Top-to-bottom
                    mServiceManager.executeCommand(Command.PRINT_DIRECION_TOP_TO_BOTTOM, false);
                    break;
                default:
                    // Left-to-right
                    mServiceManager.executeCommand(Command.PRINT_DIRECION_LEFT_TO_RIGHT, false);
                    break;
            }
        }
    }

    /**
     * Unlike the vertical version, this is sent in both modes; position goes low byte first.
     */
    public void setAbsolutePrintPosition(int position) {
        if (D) {
            Log.i(TAG, "++ setAbsolutePrintPosition(" + position + ") ++");
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ABSOLUTE_POSITION.length + 2);
        byteBuffer.put(Command.ABSOLUTE_POSITION);
        byteBuffer.put((byte) (position % 0x100));
        byteBuffer.put((byte) (position / 0x100));

        mServiceManager.executeCommand(byteBuffer.array(), false);
    }

    public void setAbsoluteVerticalPrintPosition(int position) {
        if (D) {
            Log.i(TAG, "++ setAbsoluteVerticalPrintPosition(" + position + ") ++");
        }

        // Sent only in page mode, and ignored silently otherwise.
        if (mIsPageMode) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ABSOLUTE_VERTICAL_POSITION.length + 2);

            byteBuffer.put(Command.ABSOLUTE_VERTICAL_POSITION);
            byteBuffer.put((byte) (position % 0x100));
            byteBuffer.put((byte) (position / 0x100));

            mServiceManager.executeCommand(byteBuffer.array(), false);
        }
    }

    public void setMsrReaderMode() {
        if (D) {
            Log.i(TAG, "++ setMsrReaderMode() ++");
        }

        // Starts reading on all three tracks; decoded data arrives through ServiceManager, not as
        // a return value here.
        mServiceManager.executeCommand(Command.MSR_SET_123TRACK_READER_MODE, false);
    }

    public void cancelMsrReaderMode() {
        if (D) {
            Log.i(TAG, "++ cancelMsrReaderMode() ++");
        }

        mServiceManager.executeCommand(Command.MSR_CANCEL_READER_MODE, false);
    }

    public void getMsrMode() {
        if (D) {
            Log.i(TAG, "++ getMsrMode() ++");
        }

        mServiceManager.executeCommand(PROCESS_GET_MSR_MODE, 0);
    }

    public void clearMsrData() {
        if (D) {
            Log.i(TAG, "++ clearMsrData() ++");
        }

        // Clears only the MSR data held by ServiceManager; no printer command is built here.
        mServiceManager.clearMsrData();
    }

    public byte[] decryptTrackData(byte[] track) {
        if (D) {
            Log.i(TAG, "++ decryptMsrData(" + track + ") ++");
        }

        // Returns null for printer model 220, and also when TripleDes has no key for the model, so
        // callers must handle null; any other model decrypts with the key chosen by model number.
        if (mServiceManager.getPrinterModel() == 220) {
            return null;
        } else {
            String key = TripleDes.getKey(mServiceManager.getPrinterModel());

            if (key == null) {
                return null;
            }

            return TripleDes.decrypt(track, key);
        }
    }

    public void setBlackMarkMode() {
        if (D) {
            Log.i(TAG, "++ setBlackMarkMode() ++");
        }

        // Black-mark and receipt mode are separate commands, each sent without waiting.
        mServiceManager.executeCommand(Command.BLACK_MARK_MODE, false);
    }

    public void setReceiptMode() {
        if (D) {
            Log.i(TAG, "++ setReceiptMode() ++");
        }

        mServiceManager.executeCommand(Command.RECEIPT_MODE, false);
    }

    public void executeAutomaticCalibration() {
        if (D) {
            Log.i(TAG, "++ executeAutoCalibration() ++");
        }

        // Sent without waiting; calibration progress is not tracked here.
        mServiceManager.executeCommand(Command.AUTOMATIC_CALIBRATION, false);
    }

    public void updateFirmware(String filePath) {
        if (D) {
            Log.i(TAG, "++ updateFirmware(" + filePath + ") ++");
        }

        // Only the path's bytes are passed with the firmware request, not the file contents;
        // reading the file is left to ServiceManager.
        mServiceManager.executeCommand(PROCESS_UPDATE_FIRMWARE, filePath.getBytes());
    }

    public void printSelfTest(boolean waitResponse) {
        if (D) {
            Log.i(TAG, "++ printSelfTest ++");
        }

        // Sends the self-test command, waiting for a response only when waitResponse is true.
        mServiceManager.executeCommand(Command.SELF_TEST, waitResponse);
    }
}
