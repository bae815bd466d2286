/*
 * Sends or saves a mail whose body is the content string as HTML in the inherited charset.
 * RandooMail builds the session, sender, recipients and subject, then calls buildContent once for
 * each send or save. The main method shows the call order: construct, add recipients, optionally
 * turn on debug output, then send.
 */
package abu.mail;

import javax.mail.Message;

public class HtmlMail extends RandooMail {

	public HtmlMail(String smtpHost, String user, String password, String subject, String content, String... toList) {
		super(smtpHost, user, password, subject, content, toList);
	}
	
	public HtmlMail(String smtpHost, int port, String user, String password, String subject, String content, String... toList) {
		super(smtpHost, port, user, password, subject, content, toList);
	}

	/* (non-Javadoc)
	 * @see abu.mail.RandooMail#buildContent(javax.mail.Message)
	 */
	@Override
	protected void buildContent(Message message) throws Exception {
		// With the default charset this gives "text/html;charset=UTF-8"; the same charset applies
		// to the whole body.
		message.setContent(content, new StringBuilder("text/html;charset=").append(charset).toString());
	}


	public static void main(String[] args) throws Exception {
		// This constructor has no port, so the base class uses port 25.
		RandooMail rm=new HtmlMail("smtp.163.com","sender@mail.example","your-password","设计图纸","<h4>abc中国人123</h4><br>OK",new String[]{"recipient1@mail.example","recipient2@mail.example"});
		rm.addTo("recipient3@mail.example");
		rm.addCc("cc@mail.example");
		rm.addBcc("bcc@mail.example");
		rm.useDebugMode();
		
		rm.send();
	}

}
