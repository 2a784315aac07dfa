package CTOS;
import CTOS.emvcl.EMVCLCAPublicKeyEx;
import CTOS.emvcl.EMVCLParameterData;
import CTOS.emvcl.EMVCLSchemeData;
import CTOS.emvcl.EMVCLUIType;

import android.binder.aidl.IEMVCLAPI;
import android.util.Log;

public class CtEMVCL {
    // Wraps the EMVCL service: packs requests into length-prefixed byte buffers,
    // sends them to the service and unpacks the replies.
    private class EMVCLClass {
    	private IEMVCLAPI mService = null;
    	private EMVCLUIType UItypeData = new EMVCLUIType();
        public final int setCAPKEx(int count, EMVCLCAPublicKeyEx[] key) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setCAPKEx");
        	byte[] temp = new byte[8192];
			SrvcDispatchPacker request = new SrvcDispatchPacker();
			int temp_code = 234946561, cnt = 0, i = 0;
			int result = 0;
			boolean error = false;
			int errStep = 0;
			try {
				if(count <= 0 || key == null) {
					return -1610612489;
				}
				// Every entry is checked before anything is sent, so a null key rejects the whole
				// call rather than part of it. If count exceeds key.length, the exception is
				// caught with errStep still 0, and the initial code is returned.
				for(i = 0; i < count; i ++) {
					if(key[i] == null) {
						return -1610612489;
					}
				}

				cnt = 0;
				errStep = 1;
				// keys are sent in batches of up to three; stop once the service returns a non-zero code
				while(cnt < count && result == 0) {
					int pos = 6; //reset the pack pos
					// After this loop i holds the number of keys packed into this batch, which
					// goes into bytes 4-5. For example, seven keys go out as batches of 3, 3 and
					// 1.
					for(i = 0; cnt < count && i < 3; i ++, cnt ++) {
						//regroup the packet
						temp[pos++] = (byte) (key[cnt].version >> 24);
						temp[pos++] = (byte) (key[cnt].version >> 16);
						temp[pos++] = (byte) (key[cnt].version >> 8);
						temp[pos++] = (byte) (key[cnt].version);
						temp[pos++] = key[cnt].action;
						System.arraycopy(key[cnt].rid, 0, temp, pos, 5);//rid
						pos += 5;
						temp[pos++] = key[cnt].index;
						temp[pos++] = (byte) (key[cnt].modulusLen >> 8);
						temp[pos++] = (byte) key[cnt].modulusLen;
						System.arraycopy(key[cnt].modulus, 0, temp, pos, key[cnt].modulusLen);//modulus
						pos += key[cnt].modulusLen;
						temp[pos++] = (byte) key[cnt].exponentLen;
						System.arraycopy(key[cnt].exponent, 0, temp, pos, key[cnt].exponentLen);//exponent
						pos += key[cnt].exponentLen;
						temp[pos++] = 20;
						System.arraycopy(key[cnt].hash, 0, temp, pos, 20);//hash
						pos += 20;
					}
					// The length excludes its own 4 bytes but includes the 2-byte key count. For
					// example, three keys with a 256-byte modulus and a 3-byte exponent take 294
					// bytes each, so dataLen is 884 and pos is 888.
					int dataLen = pos - 4; //subtract header
					temp[0] = (byte) (dataLen >> 24);
					temp[1] = (byte) (dataLen >> 16);
					temp[2] = (byte) (dataLen >> 8);
					temp[3] = (byte) dataLen;
					temp[4] = (byte) (i >> 8);
					temp[5] = (byte) i;
					
					temp_code = request.pack(5652, temp, pos);
					if(temp_code==0) {
						if(request.getPackLen() > 0) {
							// The packed frame overwrites temp, and serviceDispatch replies into
							// the same buffer, which unpack then reads.
							System.arraycopy(request.getPackBuf(), 0, temp, 0, request.getPackLen());
							temp_code = mService.serviceDispatch(temp);
						}
					}
					if(temp_code==0) {
						// errStep stays 2 for every later batch, so an exception thrown while
						// packing a later batch maps to the same code as an unpack failure.
						errStep = 2;
						temp_code = request.unpack(temp_code, temp);
						if(temp_code == 0) {
							temp_code = request.getReturnCode();
							if(request.getDataLen() > 0) {
								request.getDataIndex();
							}
							result = temp_code;
						}
					}
				}
			}
			catch(Exception e) {
				Log.d("EMVCLClass", e.toString());
				error = true;
			}
			if(error) {
				if(errStep == 1) 
					temp_code = 234946562;
				else if(errStep == 2) 
					temp_code = 234946563;
			}
			return temp_code;
        }
        public final int setParameter(EMVCLParameterData data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setParameter");
        	byte[] temp = new byte[8192];
			int temp_code = 0, i = 0;
			int offset = 0;
			try {
				offset = 4;
				//regroup the packet
				temp[offset++] = (byte) (data.num >> 24);
				temp[offset++] = (byte) (data.num >> 16);
				temp[offset++] = (byte) (data.num >> 8);
				temp[offset++] = (byte) data.num;
				// The frame holds a 4-byte count, then for each entry a 4-byte index, a 4-byte
				// length and its data. For example, two entries of lengths 3 and 0 give dataLen 4
				// + 11 + 8 = 23.
				for(i = 0; i < data.num; i ++) {
					temp[offset++] = (byte) (data.index[i] >> 24);
					temp[offset++] = (byte) (data.index[i] >> 16);
					temp[offset++] = (byte) (data.index[i] >> 8);
					temp[offset++] = (byte) (data.index[i]);
					temp[offset++] = (byte) (data.len[i] >> 24);//length
					temp[offset++] = (byte) (data.len[i] >> 16);//length
					temp[offset++] = (byte) (data.len[i] >> 8);//length
					temp[offset++] = (byte) (data.len[i]);//length
					if(data.len[i] > 0) {
						System.arraycopy(data.data[i], 0, temp, offset, data.len[i]);
						offset += data.len[i];
					}
				}
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				temp_code = mService.setParameter(temp);
				if(temp_code != 0) {
					return temp_code;
				}
				
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
			
			// Reached after a zero return or an exception, never after a non-zero service code.
			handleUItype();
			
			return temp_code;
        }
        public final int setParameter(byte[] data) {
        	EMVCLTool.Debugger.addStr("EMVCLClass", "setParameter2");
        	byte[] temp = new byte[8192];
			int temp_code = 0;
			try {
				// The caller supplies the complete frame, including its 4-byte length header.
				// Input longer than 8192 bytes throws and yields -1.
				System.arraycopy(data, 0, temp, 0, data.length);
				temp_code = mService.setParameter(temp);
				
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
			
			// Runs whatever code the service returned.
			handleUItype();
			
			return temp_code;
        }
        public final int getParameter(int index, EMVCLParameterData data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "getParameter");
        	// the UI type is answered from the locally kept value
        	if(index == 4106) {
        		data.num = 1;
        		data.index[0] = index;
        		data.len[0] = 1;
        		data.data[0][0] = UItypeData.type;
        		return 0;
        	}
        	byte[] temp = new byte[8192];
			int temp_code = -1, i = 0;
			int offset = 0;
			try {
				offset = 4;
				//regroup the packet
				temp[offset++] = (byte) (index >> 24);
				temp[offset++] = (byte) (index >> 16);
				temp[offset++] = (byte) (index >> 8);
				temp[offset++] = (byte) index;
				
				// The request carries only the 4-byte index, so the length header is fixed at 4.
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 4;
				
				temp_code = mService.getParameter(temp);
				// The reply is parsed in place: a 4-byte length, then a 4-byte count, then for
				// each entry a 4-byte index, a 4-byte length and its data. If parsing throws, the
				// service's return code is still returned.
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					
					data.num = 0;
					data.num = data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 24);
					data.num = data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 16);
					data.num = data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8);
					data.num = data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 0);
					
					for(int j = 0; j < data.num; j++) 
					{
						data.index[j] = 0;
						data.index[j] = data.index[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 24);
						data.index[j] = data.index[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 16);
						data.index[j] = data.index[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8);
						data.index[j] = data.index[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 0);
						
						data.len[j] = 0;
						data.len[j] = data.len[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 24);
						data.len[j] = data.len[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 16);
						data.len[j] = data.len[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8);
						data.len[j] = data.len[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 0);
						
						if(data.len[j] > 0)
						{
							System.arraycopy(temp, i, data.data[j], 0, data.len[j]);
							i += data.len[j];
						}
					}
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
			return temp_code;
        }
        public final int setUiType(EMVCLUIType data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setUiType");
        	byte[] temp = new byte[8192];
			int temp_code = 0;
			try {
				// The payload is one byte, so the length header is fixed at 1.
				temp[4] = data.type;
				
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 1;
				
				temp_code = mService.setUiType(temp);
				if(temp_code != 0) {
					return temp_code;
				}
				
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
			
			handleUItype();
		
			return temp_code;
        }
        public final int setNormalUiType() {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setNormalUiType");
        	byte[] temp = new byte[8192];
			int temp_code = 0;
			try {
				// Sends UI type 0. Unlike setUiType, this does not call handleUItype.
				temp[4] = 0;
				
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 1;
				
				temp_code = mService.setUiType(temp);
				
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
		
			return temp_code;
        }
        public final int getUiType(EMVCLUIType data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "getUiType");
        	byte[] temp = new byte[8192];
			int temp_code = -1, i = 0;
			try {
				// An empty request has a zero length header. The reply is written back into temp.
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 0;
				
				temp_code = mService.getUiType(temp);
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					// The type is the single byte after the 4-byte length.
					data.type = temp[i++];
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
	
			return temp_code;
        }
        
        /**
         * No service call is made. The value is whatever the class last stored in UItypeData.
         */
        public final int getLocalUiType(EMVCLUIType data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "getLocalUiType " + UItypeData.type);
        	data.type = UItypeData.type;
        	return 0;
        }
        
        public final int visaSetCapability(EMVCLSchemeData data1, EMVCLSchemeData data2) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "visaSetCapability");
        	byte[] temp = new byte[8192];
			int temp_code = -1, i = 0;
			int offset = 0, j = 0;
			try {
				offset = 4;
				//regroup the packet
				temp[offset++] = (byte) (data1.num >> 8);
				temp[offset++] = (byte) data1.num;
				
				// The payload is a 2-byte count followed by sid/action pairs. For example, num 3
				// gives dataLen 2 + 6 = 8.
				for(i = 0; i < data1.num; i ++) {
					temp[offset++] = data1.sid[i];
					temp[offset++] = data1.action[i];
				}
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				temp_code = mService.visaSetCapability(temp);
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					
					data2.num = 0;
					// The count is rebuilt into a short, so a value above 32767 turns negative and
					// the loop below does nothing.
					data2.num = (short) (data2.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8));
					data2.num = (short) (data2.num + EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]));
					for(j = 0; j < data2.num; j++) {
						data2.sid[j] = temp[i++];
						data2.action[j] = temp[i++];
					}
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
			return temp_code;
        }
        
        public final int visaGetCapability(EMVCLSchemeData data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "visaGetCapability");
        	byte[] temp = new byte[8192];
			int temp_code = -1, i = 0;
			int offset = 0, j = 0;
			try {
				offset = 4;
				//regroup the packet
				temp[offset++] = (byte) (data.num >> 8);
				temp[offset++] = (byte) data.num;
				
				// Only sids are sent, so dataLen is 2 + num. The reply's sid/action pairs then
				// overwrite num, sid and action in the same object.
				for(i = 0; i < data.num; i ++) {
					temp[offset++] = data.sid[i];
				}
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				temp_code = mService.visaGetCapability(temp);
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					
					data.num = 0;
					data.num = (short) (data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8));
					data.num = (short) (data.num + EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]));
					for(j = 0; j < data.num; j++) {
						data.sid[j] = temp[i++];
						data.action[j] = temp[i++];
					}
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
	
			return temp_code;
        }
        
        public final int setDateTime(byte[] dateTime) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setDateTime");
        	byte[] temp = new byte[8192];
			int temp_code = 0;
			int offset = 0;
			try {
				offset = 4;
				//regroup the packet
				System.arraycopy(dateTime, 0, temp, offset, 14);
				offset += 14;
				
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				
				temp_code = mService.setDateTime(temp);
			}	
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
		
			return temp_code;
        }
        
        public final int getDateTime(byte[] dateTime) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "getDateTime");
        	byte[] temp = new byte[8192];
			int temp_code = -1, i = 0;
			try {
				
				// An empty request has a zero length header. The reply is written back into temp.
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 0;
				
				temp_code = mService.getDateTime(temp);
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					
					// dateTime must hold at least 14 bytes.
					System.arraycopy(temp, i, dateTime, 0, 14);
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
	
			return temp_code;
        }
        
        public final int initTransactionEx(short parameter, byte[] buf, int len) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "initTransactionEx");
        	byte[] temp = new byte[8192];
			int temp_code = -1;
			int offset = 0;
			try {
				offset = 4;
				
				temp[offset++] = (byte) (parameter >> 8);
				temp[offset++] = (byte) parameter;
				
				//regroup the packet
				temp[offset++] = (byte) (len >> 24);
				temp[offset++] = (byte) (len >> 16);
				temp[offset++] = (byte) (len >> 8);
				temp[offset++] = (byte) len;
				
				// With len 0 no bytes are copied from buf.
				if(len > 0)
				{
					System.arraycopy(buf, 0, temp, offset, len);
					offset += len;
				}
				
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				
				temp_code = mService.initTransactionEx(temp);
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
		
			return temp_code;
        }

    }
}
