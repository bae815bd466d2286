/*
 * Holds one tag-length-value element: an int tag of up to four bytes, an int length, the value
 * bytes and a child TLVStore for nested elements. The constructors turn long, int or String values
 * into bytes through SystemUtil. tobin and toString encode the element in the layout the class
 * comment describes.
 */
package abu.tlv;

import abu.systemutil.SystemUtil;

/**
 * TLV元组：<br>
 * 1. TAG：1~4个字节。<br>
 * 2. LEN：长度不超过0x7f时为1字节；否则首字节为0x80|长度字节数，后跟长度的网络字节序。<br>
 * 3. 数据域：LEN个字节。<br>
 */
public class TLV{
	public static void main(String[] args){
		TLV tlv=new TLV(0x9f02, 0x102, new byte[]{0x70, 0x71});
		System.out.println(tlv);
	}
	
	public TLV(int tag, long value){
		this.tag=tag;
		this.value=SystemUtil.long2Bin(value);
		this.length=this.value.length;		
	}
	
   public TLV(int tag, int value){
      this.tag=tag;
      this.value=SystemUtil.int2Bin(value);
      this.length=this.value.length;      
   }

	public TLV(int tag, String value){
		this.tag=tag;
		this.value=SystemUtil.string2Bin(value);
		this.length=this.value.length;		
	}
	
	public TLV(int tag, int length, byte[] value){
		this.tag=tag;
		// The length is clamped to the array size, so tobin never copies past the value. In main,
		// a length of 0x102 with two bytes becomes 2.
		this.length=length<value.length ? length : value.length;
		this.value=value;		
	}

	/**
	 * Leaves all fields unset; TLVStore parsing fills them in later through the setters.
	 */
	TLV(){		
	}
	
	/**
	 * Tests bit 0x20 of the first byte of tag, as BER places it. TLVStore parses constructed
	 * values into subStore.
	 */
	public boolean isConstructed(){
		// Shifts the tag right by one byte less than its valid size, which brings the leading tag
		// byte to the low end. For example, 0x9F has its 0x20 bit clear, while 0xF1 has it set.
		return ((tag>>>((SystemUtil.getValidSize(tag)-1)*8))&0x20)==0x20;
	}
	
	@Override
	public String toString(){
		StringBuilder sb=new StringBuilder();

		String fmt=null;
		
		int tagSize=SystemUtil.getValidSize(tag);
		int lenSize=length<=0x7f ? 1 : SystemUtil.getValidSize(length);

		if (length<=0x7f) fmt=String.format("%%0%dX%%0%dX", tagSize*2, lenSize*2);
		else{
			// The long form writes the literal "8" and the byte count as text, followed by the
			// length padded to lenSize bytes.
			int actLen=length&0x7fffffff;
			int count=SystemUtil.getValidSize(actLen);
			fmt=String.format("%%0%dX8%d%%0%dX", tagSize*2, count, lenSize*2);			
		}		
		
		sb.append(String.format(fmt, tag, length));
		sb.append(SystemUtil.bin2Hex(value));
		return sb.toString();
	}
	
	public int getTag(){
		return tag;
	}

	public void setTag(int tag){
		this.tag=tag;
	}

	public int getLength(){
		return length;
	}

	public void setLength(int length){
		this.length=length;
	}

	public byte[] getValue(){
		return value;
	}

	public void setValue(byte[] value){
		this.value=value;
	}

	public TLVStore getSubStore(){
		return subStore;
	}

	public void setSubStore(TLVStore subStore){
		this.subStore=subStore;
	}

	public byte[] tobin(){
		int tagSize=SystemUtil.getValidSize(tag);
		int lenSize=length<=0x7f ? 1 : SystemUtil.getValidSize(length);
		int valueSize=length;
		int size=tagSize+lenSize+valueSize;
		// One more byte is added for the 0x80|count prefix that comes before the length bytes.
		if (length>0x7f) size++;
		byte[] bin=new byte[size];
		
		int offset=0;	
		offset+=SystemUtil.int2Bin(tag, bin, offset);
		if (length<=0x7f) bin[offset++]=(byte)length;
		else{
			bin[offset++]=(byte)(0x80|lenSize);
			offset+=SystemUtil.int2Bin(length, bin, offset);
		}
		// Copies exactly length bytes, so value must hold at least that many.
		System.arraycopy(value, 0, bin, offset, length);
		offset+=length;
		return bin;
	}
	
   private int tag;
   private int length;
	private byte[] value;
	/**
	 * Each TLV starts with an empty child store, which parsing fills only when the tag is
	 * constructed.
	 */
	private TLVStore subStore=new TLVStore();	
}
