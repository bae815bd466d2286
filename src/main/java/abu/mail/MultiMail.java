/*
 * Builds an email body as a multipart/mixed message with the HTML text first and then one part per
 * attachment, by overriding buildContent from RandooMail. When the related list is not empty, the
 * HTML and its inline files are first wrapped together in a multipart/related part, so the HTML
 * can show them through "cid:" references. The content, charset, related list and attachment list
 * it reads are fields of the parent class.
 */
package abu.mail;

import javax.mail.internet.MimeUtility;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class MultiMail extends RandooMail {

	public MultiMail(String smtpHost, String user, String password, String subject, String content, String... toList) {
		super(smtpHost, user, password, subject, content, toList);
	}
	
	public MultiMail(String smtpHost, int port, String user, String password, String subject, String content, String... toList) {
		super(smtpHost, port, user, password, subject, content, toList);
	}

	@Override
	protected void buildContent(Message message) throws Exception {
		// The body part is added before any attachment, so it always comes first in the mixed
		// container.
		Multipart multipart=new MimeMultipart("mixed");
		BodyPart contentPart=new MimeBodyPart();
		//如果有相关文件，则生成related部分
		if (relatedList.size()!=0) {
			MimeMultipart mp=new MimeMultipart("related"); 
			// The HTML comes first, so it is the root that mail readers show.
			MimeBodyPart htmlPart=new MimeBodyPart(); 
			htmlPart.setContent(content,"text/html; charset="+charset); 
			mp.addBodyPart(htmlPart); 
			
			MimeBodyPart relatedPart=null;
			for (Related r:relatedList) {
				relatedPart=new MimeBodyPart(); 
				DataSource ds=new FileDataSource(r.file); 
				relatedPart.setDataHandler(new DataHandler(ds)); 
				// The ID in angle brackets matches the "cid:" reference in the HTML, as
				// "<abc123>" matches "cid:abc123" in main.
				relatedPart.setContentID("<"+r.cid+">"); 
				mp.addBodyPart(relatedPart); 
			}
			
			// This nests the related multipart inside the first mixed part, giving mixed > related
			// > (HTML, files).
			contentPart.setContent(mp);
		} else {
			//否则直接生成内容
			contentPart.setContent(content, new StringBuilder("text/html;charset=").append(charset).toString());
		}
		multipart.addBodyPart(contentPart);
		//附件部分
		BodyPart annexPart=null;
		for (Annex annex:annexList) {
			annexPart=new MimeBodyPart();
			DataSource source=new FileDataSource(annex.file);
			annexPart.setDataHandler(new DataHandler(source));
			// A non-empty given name wins, and otherwise the data source's file name is used.
			// encodeWord turns a non-ASCII name, such as a Chinese one, into a MIME encoded-word
			// so the header stays ASCII.
			if (annex.name!=null&&!annex.name.isEmpty()) {
				annexPart.setFileName(MimeUtility.encodeWord(annex.name));
			} else {
				annexPart.setFileName(MimeUtility.encodeWord(source.getName()));
			}
			multipart.addBodyPart(annexPart);
		}
		
		message.setContent(multipart);
	}

	/**
	 * Sends one HTML mail whose image is attached inline as "abc123", matching the "cid:abc123" in
	 * the content, with no attachments.
	 */
	public static void main(String[] args) throws Exception {
		RandooMail rm=new MultiMail("smtp.163.com","sender2@mail.example","your-password","请看设计图纸233333","<u><b>附上图纸，请查收！</b></u><img src=\"cid:abc123\">",new String[]{"bcc@mail.example"});
		rm.useDebugMode();
		rm.addRelated("abc123", "C:\\tmp\\pictest\\res\\recharge_4_3.bmp");
		
		rm.send();
	}
	

}
