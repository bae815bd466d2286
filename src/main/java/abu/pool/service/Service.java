/*
 * Runs an ordered chain of actions for one call, then notifies every registered event with the
 * same arguments.
 */
package abu.pool.service;

import java.util.ArrayList;

public class Service {
	
	/**
	 * 依次执行各个动作：某个Action返回1后，后续只有MagicAction会执行；返回3则中断执行，不再执行后续动作。当所有动作执行完毕后，通知相应的事件。
	 * @param arg
	 * @throws Exception
	 */
	public void handle(Object... arg) throws Exception{
		Action preAction = null;
		int result = 0;
		// preAction is the last action that actually ran, and a MagicAction returning anything but
		// 1 lets ordinary actions run again: A returns 1, plain B is skipped, magic M returns 0, C
		// runs with M as predecessor.
		for(Action action : actions){
			if(result != 1 || action instanceof MagicAction){
				result = action.execute(preAction, arg);
				preAction = action;
				if(result == 3){//中断执行
					break;
				}
			}
		}

		// Events are also notified after a break on 3, but not when an action throws.
		for(Event event : events){
			event.notice(arg);
		}
	}
	
	public void setActionList(Action[] actionArray){
		for(Action action : actionArray){
			actions.add(action);
		}
	}
	
	public void addAction(Action action){
		actions.add(action);
	}
	
	public void setEventList(Event[] eventArray){
		for(Event event : eventArray){
			events.add(event);
		}
	}
	
	public void addEvent(Event event){
		events.add(event);
	}
	
	private ArrayList<Action> actions = new ArrayList<Action>();
	private ArrayList<Event> events = new ArrayList<Event>();
	
}
