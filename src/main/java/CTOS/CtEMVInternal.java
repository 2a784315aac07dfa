/*
 * Sends commands to an EMV system binder service by packing each one into a single shared byte
 * buffer and reading the reply back out of that same buffer. The constructor looks up the EMV
 * service and its callback service by name through android.os.ServiceManager using reflection. A
 * failed lookup only logs and leaves the field null, so later calls fail inside their try blocks.
 * Each command method writes a big-endian request frame: a 4-byte total length, a 4-byte command
 * ID, a 4-byte input length and then the input bytes. It then calls serviceDispatch and decodes
 * the length-prefixed result from fixed offsets.
 */
package CTOS;

import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVCallbackService;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class CtEMVInternal {
    
    static final String TAG = "EMV_Internal_API_Class";    
    static final String SERVICE_EMV_NAME = "android.binder.emv";
    static final String SERVICE_EMVCALLBACK_NAME = "android.binder.emvcallback";

    /**
     * Request frame offsets: bytes 0-3 hold the length counted from the command ID on, 4-7 the
     * command ID, 8-11 the input data length, and 12 onward the input data. In the reply, bytes
     * 4-7 hold the output data length.
     */
    static final int d_SERIAL_BUF_START_INDEX_FOR_CMD_ID = 4;
    static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN = 8;
    static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA = 12;
    static final int d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN = 4;

    /**
     * 2048-byte buffer that is reused by every request and reply on an instance, so a reply must
     * be read out before the next command overwrites it. An index past its end throws, and the
     * caller then gets the failure value.
     */
    private static final int d_SERIAL_DATA_BUF_MAX_SIZE = 0x800;
    private static final String EMV_INTERNAL_JAR_VERSION_STR = "v0.0.9";
    private static final String EMV_INTERNAL_JAR_DATE_STR = "-20180227";
    private static final String EMV_INTERNAL_JAR_BUILD_NUMT_STR = "-00000001";
  
    private IEMVAPI mService ;
    private IEMVCallbackService mCBService;

    //The buffer stores the communication data between service and CTOSJAR.
    private byte serialDataBuf[]= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

    /**
     * Command IDs, written big-endian into bytes 4-7 of the frame.
     */
    final static int d_CMD_CTOS_GET_LIB_VERSION = 0x0101;
    final static int d_CMD_REBOOT_SECURE_MODULE = 0x0102;

    final static int d_CMD_EMV_GET_DATA_EX = 0x1001;
    final static int d_CMD_EMV_SET_SECURE_DATA_MASK = 0x1002;
    final static int d_CMD_EMV_SECURE_DATA_ENCRYPT_INFO_SET = 0x1003;

    final static int d_CMD_CLMW_COMMAND_PROCESS = 0x1701;
    final static int d_CMD_CLMW_PAYPASSCERT_CMD_PROCESS = 0x1702;
    final static int d_CMD_CLMW_REVOCATION_INIT = 0x1703;
    final static int d_CMD_CLMW_REVOCATION_DATABASE_CLEAR = 0x1704;
    final static int d_CMD_CLMW_REVOCATION_DATABASE_SAVE = 0x1705;
    final static int d_CMD_CLMW_REVOCATION_ADD = 0x1706;
    final static int d_CMD_CLMW_REVOCATION_FINISH = 0x1707;
    final static int d_CMD_CLMW_REVOCATION_CHECK = 0x1708;
    final static int d_CMD_CLMW_EXCEPTION_FILE_INIT = 0x1709;
    final static int d_CMD_CLMW_EXCEPTION_FILE_DATABASECLEAR = 0x170a;
    final static int d_CMD_CLMW_EXCEPTION_FILE_DATABASESAVE = 0x170b;
    final static int d_CMD_CLMW_EXCEPTION_FILE_ADD = 0x170c;
    final static int d_CMD_CLMW_EXCEPTION_FILE_FINISH = 0x170d;
    final static int d_CMD_CLMW_EXCEPTION_FILE_CHECK = 0x170e;

    static {
        // Runs once when the class is loaded and logs the version, date and build strings joined
        // into one line.
        System.out.println("Enter CtEMVInternal");
        Log.d("CtEMVInternal", EMV_INTERNAL_JAR_VERSION_STR + EMV_INTERNAL_JAR_DATE_STR + EMV_INTERNAL_JAR_BUILD_NUMT_STR);
    }
    
    /**
     * Binds mService to the EMV service. On a missing service or a reflection error, mService
     * keeps its previous value, which is null for a new instance.
     */
    private void getAPIService() {
        IBinder binder = null;
        Log.d(TAG, "Find EMV_APIService");
        try {
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = 
                    ServiceManager.getMethod("getService", String.class); 
            // getService is static, so Method.invoke ignores this receiver object.
            Object ob_ServiceManager = new Object();
            
            binder = (IBinder) getServiceMethod.invoke(ob_ServiceManager, new String(SERVICE_EMV_NAME));
        } catch (Exception exception) {
            Log.d(TAG, exception.toString());
        }
        
        if(binder != null) {
            mService = IEMVAPI.Stub.asInterface(binder);
            Log.d(TAG,"Got EMV binder");
        }else{
            Log.d(TAG,"Service is null.");
        }
    }
    /**
     * Same lookup as getAPIService, but for the callback service name, storing the result in
     * mCBService.
     */
    private void getCallbackService() {
        IBinder binder = null;
        Log.d(TAG, "Find EMV_Callback_Service");
        try {
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = 
                    ServiceManager.getMethod("getService", String.class); 
            Object ob_ServiceManager = new Object();
            
            binder = (IBinder) getServiceMethod.invoke(ob_ServiceManager, new String(SERVICE_EMVCALLBACK_NAME));
        } catch (Exception exception) {
            Log.d(TAG, exception.toString());
        }
        
        if(binder != null) {
            mCBService = IEMVCallbackService.Stub.asInterface(binder);
            Log.d(TAG,"Got EMV callback binder");
        }else{
            Log.d(TAG,"Service is null.");
        }
    }

    /**
     * Both lookups run only here, once each, and neither is retried if the service is not yet
     * registered.
     */
    public CtEMVInternal() {
        getAPIService();
        getCallbackService();
    }

    //cmd: 0x0101
    public  String CTOS_GetLibVersion(short in_lenOfBuf) {
        // Sends command 0x0101 with the 2-byte requested length as input and returns the version
        // text from the reply. It returns null when the dispatch code is nonzero, when the output
        // length is zero or negative, or when anything throws.
        int i=0;
        int rtnCode,len;
        // The short is sign-extended here, but only its low 16 bits are written, so a negative
        // value such as -1 still goes out as bytes 0xFF 0xFF.
        int lenOfBuf = in_lenOfBuf;
        
        EMVITool.Debugger.c_addStr(TAG,"CTOS_GetLibVersion");

        try {
            i=0;
            i= d_SERIAL_BUF_START_INDEX_FOR_CMD_ID; 
            serialDataBuf[i++] = (byte)((d_CMD_CTOS_GET_LIB_VERSION >> 24) & 0xFF);
            serialDataBuf[i++] = (byte)((d_CMD_CTOS_GET_LIB_VERSION >> 16) & 0xFF);
            serialDataBuf[i++] = (byte)((d_CMD_CTOS_GET_LIB_VERSION >> 8) & 0xFF);
            serialDataBuf[i++] = (byte)((d_CMD_CTOS_GET_LIB_VERSION >> 0) & 0xFF);

            //input data: length of buffer
            i = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
            serialDataBuf[i++] = (byte)((lenOfBuf >> 8) & 0xFF);
            serialDataBuf[i++] = (byte)((lenOfBuf >> 0) & 0xFF);

            //process total length from cmd ID on
            len = i - d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
            // Here len is 14 - 4 = 10. After the two input bytes, i stands at 14, and the count
            // covers the command ID, the input length field and the input.
            serialDataBuf[0] = (byte)((len>>24) & 0xFF);         //LEN
            serialDataBuf[1] = (byte)((len>>16) & 0xFF);         //LEN
            serialDataBuf[2] = (byte)((len>>8) & 0xFF);         //LEN
            serialDataBuf[3] = (byte)((len>>0) & 0xFF);         //LEN
    
            //process all input data's length
            len = i - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
            // Input length here is 14 - 12 = 2.
            serialDataBuf[ d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 0 ] = (byte)((len>>24) & 0xFF);         //LEN
            serialDataBuf[ d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 1 ] = (byte)((len>>16) & 0xFF);         //LEN
            serialDataBuf[ d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 2 ] = (byte)((len>>8) & 0xFF);         //LEN
            serialDataBuf[ d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 3 ] = (byte)((len>>0) & 0xFF);         //LEN

            //send
            rtnCode = mService.serviceDispatch(serialDataBuf);

            //then, parse return code
            i=0;
            for(int ii=0;ii<4;ii++){
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
            }
            // A nonzero dispatch result ends the call before the reply frame is read.
            if (rtnCode != 0){
                return null;
            }

            // Reads the big-endian output length from bytes 4-7 of the reply. A value of zero or
            // less means there is no text, and the method returns null.
            i = d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
            len = 0;
            len |= (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]) << 24);
            len |= (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]) << 16);
            len |= (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]) << 8);
            len |= (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]) << 0);
            
            if (len <= 0){
                return null;
            }

            //the length type byte, followed by the length bytes
            i = 10;
            // The byte at offset 10 says how many bytes to skip before the string length. Types 1
            // to 4 skip that many bytes. Any other value is added as a signed byte, so 5 skips
            // five bytes and 0xFF steps back one.
            int type = serialDataBuf[i++];
            if(type == 1){
                i++;
            }else if(type == 2){
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
            }else if(type == 3){
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
            }else if(type == 4){
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
            }else{
                Log.d(TAG ,"Rtn code Len Error!");
                i += type;
            }

			int stringLen = 0;
            // The string length is a big-endian 4-byte count read after the skipped bytes, and the
            // text starts right after it. For example, with type 1 the count sits at offsets 12-15
            // and the text starts at 16.
            int j=i;
            stringLen += (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[j++]) << 24);

            stringLen += (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[j++]) << 16);
            stringLen += (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[j++]) << 8);
            stringLen += (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[j++]) << 0);

			byte[] buff;
			buff=new byte[stringLen];
            // A negative count makes the allocation throw, and a count reaching past the buffer
            // makes arraycopy throw. Either way the method returns null.
            System.arraycopy(serialDataBuf,j,buff,0,stringLen);

            // Bytes are decoded with the platform default charset.
            return new String(buff);

        } catch (Exception exception) {
            Log.d(TAG, exception.toString());
            return null;
        }
    }

    /*
     * Restart
     * Function: SystemReset 
     *
     */
    public int CTOS_SystemReset() {
        
        // Sends command 0x0102 with no input. It returns the code the service wrote into the
        // reply, or the nonzero dispatch result unchanged, or -1 if anything throws.
        int i=0;
        int rtnCode=0;
        int len;
         
        EMVITool.Debugger.c_addStr(TAG,"CTOS_SystemReset");

        try {

            i=0;
            i = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID; 
            serialDataBuf[i++] = (byte)((d_CMD_REBOOT_SECURE_MODULE >> 24) & 0xFF);
            serialDataBuf[i++] = (byte)((d_CMD_REBOOT_SECURE_MODULE >> 16) & 0xFF);
            serialDataBuf[i++] = (byte)((d_CMD_REBOOT_SECURE_MODULE >> 8) & 0xFF);
            serialDataBuf[i++] = (byte)((d_CMD_REBOOT_SECURE_MODULE >> 0) & 0xFF);

            //no input data
            i = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;

            //process total length from cmd ID on
            len = i - d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
            // With no input, i stays at 12, so the total length is 12 - 4 = 8 and the input length
            // is 0.
            serialDataBuf[0] = (byte)((len>>24) & 0xFF);         //LEN
            serialDataBuf[1] = (byte)((len>>16) & 0xFF);         //LEN
            serialDataBuf[2] = (byte)((len>>8) & 0xFF);         //LEN
            serialDataBuf[3] = (byte)((len>>0) & 0xFF);         //LEN
         
            //process all input data's length
            len = i - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
            serialDataBuf[ d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 0 ] = (byte)((len>>24) & 0xFF);         //LEN
            serialDataBuf[ d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 1 ] = (byte)((len>>16) & 0xFF);         //LEN
            serialDataBuf[ d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 2 ] = (byte)((len>>8) & 0xFF);         //LEN
            serialDataBuf[ d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 3 ] = (byte)((len>>0) & 0xFF);         //LEN

            //send
            rtnCode = mService.serviceDispatch(serialDataBuf);
            
            //then, parse return code
            i=0;
            for(int ii=0;ii<4;ii++){
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
            }
            if (rtnCode != 0){
                return rtnCode;
            }

            i = d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
            len = 0;
            len |= (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]) << 24);
            len |= (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]) << 16);
            len |= (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]) << 8);
            len |= (EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]) << 0);
            
            if (len <= 0){
                return rtnCode;
            }

            //the length type byte, followed by the return code bytes
            i = 10;
            // The type byte at offset 10 gives the width of the big-endian return code that
            // follows. For example, type 2 with bytes 0x01 0x02 gives 258. Type 0 or an unknown
            // type leaves the result at 0.
            int type = serialDataBuf[i++];
            rtnCode = 0;
            if(type == 0){
            }else if(type == 1){
                // Assigning the byte directly sign-extends it, so 0xFF yields -1, whereas the
                // wider types read each byte unsigned.
                rtnCode = serialDataBuf[i++];
            }else if(type == 2){
                int tmp = EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                rtnCode += tmp << 8;
                tmp = EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                rtnCode += tmp;
            }else if(type == 3){
                int tmp = EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                rtnCode += (tmp <<16);
                tmp = EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                rtnCode += (tmp <<8);
                tmp = EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                rtnCode += tmp;
            }else if(type == 4){
                int tmp = EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                rtnCode += (tmp <<24);
                tmp = EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                rtnCode += (tmp <<16);
                tmp = EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                rtnCode += (tmp <<8);
                tmp = EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
                rtnCode += tmp;
            }else{
                    Log.d(TAG ,"Rtn code Len Error!");
            }

        } catch (Exception exception) {
            Log.d(TAG, exception.toString());
            return -1;
        }

        return rtnCode;
    }

    //Regard setDebug as a special function, it will use api directly.
    public final short setDebug(byte s1, byte s2) {
        Log.d(TAG, "\033[093m "+"setDebug"+" \033[0m");
        // Sends the two bytes through the service's setDebug call instead of serviceDispatch. The
        // frame is only a 4-byte length of 2 followed by s1 and s2 at offsets 4 and 5, with no
        // command ID or input length field.
        int i=0;
        int rtnCode=0;
        int len;
        try {
        	serialDataBuf[0+4] = s1;
        	serialDataBuf[1+4] = s2;
        
            len = 2;
            serialDataBuf[0] = (byte)((len>>24) & 0xFF);         //LEN
            serialDataBuf[1] = (byte)((len>>16) & 0xFF);         //LEN
            serialDataBuf[2] = (byte)((len>>8) & 0xFF);         //LEN
            serialDataBuf[3] = (byte)((len>>0) & 0xFF);         //LEN
            
            rtnCode = mService.setDebug(serialDataBuf);
                
            //then, read the returned length
            i=0;
            for(int ii=0;ii<4;ii++){
                EMVITool.UnsignedConverter.unsignedByteToInt(serialDataBuf[i++]);
            }
        } catch (Exception exception) {
            Log.d(TAG, exception.toString());
            return -1;
        }
        // The service's int result is narrowed to short, keeping only its low 16 bits. A thrown
        // exception gives -1.
        return (short)rtnCode;
    }

}
