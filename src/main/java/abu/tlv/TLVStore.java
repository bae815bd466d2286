package abu.tlv;

import abu.log.BinLog;
import abu.systemutil.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TLV集合，解析时不扫描超过最大长度的tag(或length)，超出部分丢弃
 *
 */
public class TLVStore{
	public static void main(String[] args){
  		byte[] data=new byte[]{0x5a, 0x01, (byte)0x82, (byte)0x9F, 0x01, 0x05, (byte)0x86, (byte)0x87,
  				(byte)0x88, (byte)0x89, (byte)0x90, (byte)0x9F, 0x02, 0x03, 0x01, 0x02, 0x03, (byte)0xF1, 0x0f,
  				(byte)0xF2, 0x0D, (byte)0xD1, 0x01, 0x01, (byte)0xD2, 0x08, 0x11, 0x22, 0x33, 0x44, 0x55,
  				0x66, 0x77, (byte)0x88};
		TLVStore tlvList=parseTLV(data);
		System.out.println(tlvList+", bufsize="+tlvList.bufferSize);
		System.out.println(SystemUtil.bin2Hex(tlvList.toBin()));
		
		TLV tlv=tlvList.findTLV(0xf1);
		System.out.println("tlv="+tlv);
		System.out.println("=============================================");
		System.out.println(tlv.getSubStore().findTLV(0xf2).getSubStore());
		System.out.println("=============================================");
		byte[] out=tlvList.toBin();
		for (int i=0; i<out.length; i++)
			System.out.printf("%02X ", out[i]);
		
		new BinLog("C:\\logs", "aaaa.txt").log("xxxx[%s]xxxx", tlvList);
	}
	
	public static TLVStore parseTLV(byte[] data){
		return parseTLV(data, 0, data.length);
	}
	
	public static TLVStore parseTLV(byte[] data, int offset, int len){
		return new TLVStore().parse(data, offset, len);
	}
	
	/**
	 * 添加一个TLV<br>
	 * tlv.length:<br>
	 * 0x00~0x7f: 1个字节<br>
	 * 0x80~0x7fffffff: 2~5个字节<br>
	 * @param tlv
	 */
	public void addTLV(TLV tlv){
		// bufferSize accumulates the encoded size of every TLV so that toBin can allocate exactly.
		// TLVs added straight to the list returned by getTLVList bypass it.
		bufferSize+=SystemUtil.getValidSize(tlv.getTag());
		if (tlv.getLength()<=0x7f) bufferSize++;
		else{			
			bufferSize+=1+SystemUtil.getValidSize(tlv.getLength());
		}
		bufferSize+=tlv.getLength();
		tlvs.add(tlv);
	}
	
	/**
	 * 获取一个TLV列表 
	 * @return
	 */
	public ArrayList<TLV> getTLVList(){
		return tlvs;
	}
	
	/**
	 * 输出TLV的二进制格式
	 * @return
	 */
	public byte[] toBin(){
		// The array is sized from bufferSize, so that count must equal the summed tag, length and
		// value sizes of all TLVs.
		byte[] bin=new byte[bufferSize];
		
		int bytes=0, offset=0, len=0;
		
		for (TLV tlv: tlvs){
			offset+=SystemUtil.int2Bin(tlv.getTag(), bin, offset);
			
			len=tlv.getLength();
			
			if (len<=0x7f) bin[offset++]=(byte)len;
			else{				
				bytes=SystemUtil.getValidSize(len);
				bin[offset++]=(byte)((0x80)|bytes);
				offset+=SystemUtil.int2Bin(len, bin, offset);
			}
			
			System.arraycopy(tlv.getValue(), 0, bin, offset, tlv.getLength());
			offset+=tlv.getLength();
		}
		
		return bin;
	}
	
	public TLVStore parse(byte[] data){
		return parse(data, 0, data.length);
	}
	
	/**
	 * @param data 二进制数据缓冲区
	 * @param offset 二进制数据偏移量
	 * @param len 数据长度
	 * @return
	 */
	public TLVStore parse(byte[] data, int offset, int len){
		parseInto(data, offset, len, this);
		return this;
	}
	
	/**
	 * 解析<br>
	 * @param data
	 * @param offset
	 * @param len
	 * @param tlvStore
	 */
	private void parseInto(byte[] data, int offset, int len, TLVStore tlvStore){
		TLV tlv=null;
		int tagLen=0, lengthLen=0, valueLen=0;
		
		// Parsing stops at the first tag, length or value that yields no bytes, which happens when
		// the data runs out. A value of length 0 yields no bytes and is still a whole TLV.
		for (int start=0; start<len;){
			tlv=new TLV();
			tagLen=parseTag(data, offset, tlv);
			if (tagLen==0) break;
			offset+=tagLen;
			start+=tagLen;
			
			lengthLen=parseLength(data, offset, tlv);
			if (lengthLen==0) break;
			offset+=lengthLen;
			start+=lengthLen;
			
			valueLen=parseValue(data, offset, tlv);
			if (valueLen==0&&tlv.getLength()>0) break;
			offset+=valueLen;
			start+=valueLen;
			
			// Every TLV stays in the list in order. The map keeps only the last TLV per tag, so
			// findTLV returns the last duplicate.
			tlvStore.tlvs.add(tlv);
			tlvStore.tlvMap.put(tlv.getTag(), tlv);			
			tlvStore.bufferSize+=(tagLen+lengthLen+valueLen);
			
			// A constructed value is also parsed into the TLV's own sub-store, and its raw bytes
			// are kept as well.
			if (tlv.isConstructed()){
				parseInto(tlv.getValue(), 0, tlv.getLength(), tlv.getSubStore());
			}
		}
	}
	
	@Override
	public String toString(){
		StringBuilder sb=new StringBuilder();
		for (TLV tlv: tlvs) sb.append(tlv);
		return sb.toString();
	}
	
	public TLV findTLV(int tag){
		return tlvMap.get(tag);
	}
	
	/**
	 * 提取二进制数据中的值部分
	 * @param data
	 * @param start
	 * @param tlv 数据结构
	 * @return 值部分的长度
	 */
	private int parseValue(byte[] data, int start, TLV tlv){
		if (start>=data.length&&tlv.getLength()>0) return 0; 		
		
		int leftSize=data.length-start;
		int len=tlv.getLength();

		// A length longer than the remaining data is cut to what remains, and bufferSize is
		// reduced for the shorter length field.
		if (len>leftSize){
			if (leftSize<=0x7f){
				if (len>0x7f) bufferSize-=SystemUtil.getValidSize(len);
			}
			else{
				bufferSize-=SystemUtil.getValidSize(len)-SystemUtil.getValidSize(leftSize);
			}

			tlv.setLength(leftSize);
			len=leftSize;
		}

		byte[] value=new byte[len];
		System.arraycopy(data, start, value, 0, len);
		tlv.setValue(value);
		return len;
	}
	
	/**
	 * 只取前四个字节，余者跳过
	 * @param data
	 * @param start
	 * @param tlv 输出
	 * @return 二进制数据长度
	 */
	private int parseLength(byte[] data, int start, TLV tlv){
		if (start>=data.length) return 0;
		
		int i=0, len=0, maxCount=0, offset=0;
		byte current=0;
		offset=start;
		current=data[offset++];
		
		// In long form the low seven bits give the count of length bytes. Only the first four are
		// used, and the first of four is masked with 0x7f so the result stays non-negative. For
		// example, 82 01 02 gives 0x102 and 82 81 00 gives 0x8100.
		if ((current&0x80)==0x80){
			maxCount=(current&0x7f);
			int count=maxCount>4 ? 4 : maxCount;
			
			current=data[offset++];
			len=count==4 ? (current&0x7f) : (current&0xff);
			for (i=1;i<count&&offset<data.length;i++){ 				
				current=data[offset++];			
				len=len<<8;
				len+=(current&0xff);
			}
			
			// Skips length bytes beyond the fourth.
			for (;i<maxCount&&offset<data.length;i++,offset++);
		} 
		else len=current&0xff;
		
		tlv.setLength(len);
		return offset-start;
	}
	
	/**
	 * 只取前四个字节，余者舍去
	 * @param data
	 * @param start
	 * @param tlv 输出
	 * @return 二进制数据长度
	 */	
	private int parseTag(byte[] data, int start, TLV tlv){
		if (start>=data.length) return 0;
		
		int i=0, tag=0, offset=0;
		byte current=0;
		offset=start;
		current=data[offset++];
		tag=current&0xff; 
		
		// Low five bits all set means more tag bytes follow, up to one with bit 0x80 clear. For
		// example, 9F 02 gives 0x9F02 and consumes two bytes.
		if ((current&0x1f)==0x1f){
			for (i=1;i<4&&offset<data.length;i++){
				current=data[offset++];
				tag=tag<<8;
				tag+=(current&0xff);
				if ((current&0x80)==0) break;
			}
			
			// Continuation bytes past the fourth are consumed but not kept in tag.
			for (;(current&0x80)==0x80&&offset<data.length;current=data[offset++]);
		}
		
		tlv.setTag(tag);
		return offset-start;
	}

	private ArrayList<TLV> tlvs=new ArrayList<TLV>();
	private HashMap<Integer, TLV> tlvMap=new HashMap<Integer, TLV>();
	private int bufferSize;
}
