/*
 * Tests how Service runs its action chain: each action records its name in ran, and each event
 * added with addEvent is told after the actions.
 */
package abu.pool.service;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ServiceTest {

	private final List<String> ran = new ArrayList<String>();

	private Action action(final String name, final int result, boolean magic) {
		if (magic) {
			return new MagicAction() {
				public int execute(Action preAction, Object... args) {
					ran.add(name);
					return result;
				}
			};
		}
		return new Action() {
			public int execute(Action preAction, Object... args) {
				ran.add(name);
				return result;
			}
		};
	}

	@Test
	public void afterOneOnlyMagicActionsRunAndEventsAreTold() throws Exception {
		Service service = new Service();
		service.setActionList(new Action[] { action("a", 1, false), action("b", 0, false),
				action("m", 1, true), action("c", 0, false) });
		service.addEvent(args -> ran.add("event:" + args[0]));
		service.handle("x");
		// a returns 1, so the ordinary actions b and c are skipped while the MagicAction m still
		// runs; the event receives handle's first argument.
		assertEquals("[a, m, event:x]", ran.toString());
	}

	@Test
	public void threeStopsTheChain() throws Exception {
		Service service = new Service();
		service.addAction(action("a", 3, false));
		service.addAction(action("m", 0, true));
		service.addEvent(args -> ran.add("event"));
		service.handle();
		// A result of 3 ends the chain before even the MagicAction m, yet the event still fires.
		assertEquals("[a, event]", ran.toString());
	}
}
