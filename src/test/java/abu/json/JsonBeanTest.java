/*
 * Checks that a bean turns into JSON and back, both through the static call and through an
 * instance, and as an array rebuilt into a list. It also checks that JSON whose key is not a legal
 * XML name, and whose text holds markup characters, becomes XML that parses back to the same text.
 */
package abu.json;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import abu.xml.XmlContent;

public class JsonBeanTest {

	@Test
	public void beanToJsonAndBack() {
		Sample sample = new Sample();
		sample.setName("alice");
		sample.setGender(1);
		String json = sample.toJson();
		Sample back = (Sample) JsonBean.toBean(json, Sample.class);
		assertEquals("alice", back.getName());
		assertEquals(1, back.getGender());
		// The JSON has no gender, so the int field is expected to keep its default of 0.
		Sample fromInstance = (Sample) new Sample().toBean("{\"name\":\"bob\"}");
		assertEquals("bob", fromInstance.getName());
		assertEquals(0, fromInstance.getGender());
		// Index 1 holds back, which was rebuilt from sample's JSON, so it also carries "alice".
		List<?> list = (List<?>) JsonBean.toBeanCollection(JsonBean.toJsonArray(new Sample[] { sample, back }), Sample.class);
		assertEquals(2, list.size());
		assertEquals("alice", ((Sample) list.get(1)).getName());
	}

	@Test
	public void xmlOfAwkwardKeysAndTextParses() {
		String xml = JsonBean.toXml("{\"1 a\":\"Tom & <Jerry>\",\"b\":[\"x<y\"]}");
		XmlContent content = new XmlContent(xml, false);
		// The key "1 a" is expected under the element _1_a, so it gains a leading underscore and
		// its space becomes an underscore.
		assertEquals("Tom & <Jerry>", content.getElement("/E/_1_a").getValue());
		// The array item's value is compared after trim, so any whitespace around it does not
		// count.
		assertEquals("x<y", content.getElement("/E/b").getValue().trim());
	}
}
