/*
 * Sends or saves a mail whose body is the content string as plain text in the charset field;
 * everything else comes from RandooMail. Related files and attachments added through the base
 * methods are not sent.
 */
package abu.mail;

import javax.mail.Message;

/**
 * 简单邮件，无附件、相关文件的邮件，也没有HTML格式
 *
 */
public class TextMail extends RandooMail {
	public TextMail(String smtpHost, String user, String password, String subject, String content, String... toList) {
		super(smtpHost, user, password, subject, content, toList);
	}
	
	public TextMail(String smtpHost, int port, String user, String password, String subject, String content, String... toList) {
		super(smtpHost, port, user, password, subject, content, toList);
	}

	/* (non-Javadoc)
	 * @see abu.mail.RandooMail#buildContent(javax.mail.Message)
	 */
	@Override
	protected void buildContent(Message message) throws Exception {
		// This gives "text/plain;charset=UTF-8" by default, so HTML markup such as main's sample
		// shows as literal text.
		message.setContent(content, new StringBuilder("text/plain;charset=").append(charset).toString());
	}


	public static void main(String[] args) throws Exception {
		RandooMail rm=new TextMail("smtp.163.com","sender@mail.example","your-password","关于培训","<html><head><title>abc中国人123</title></head><body></body></html>",new String[]{"recipient1@mail.example"});
		rm.send();
	}

}
