/*
 * Lazily created singleton that, when first built, loads objects, states, events and transitions
 * from their registries. It links each transition to its object, source and destination states and
 * event, and indexes transitions by object id and name. It also collects the timer transitions.
 * Lookups by names attach guards and actions to transitions. fireTransition matches the current
 * state, checks the guard, runs the action and returns the destination.
 */
package com.caldabex.base.workflow;

import com.caldabex.base.workflow.EventLoader.EventInfo;
import com.caldabex.base.workflow.ObjectRegistry.ObjectDef;
import com.caldabex.base.workflow.StateTransitionRegistry.StateTransition;

import java.util.ArrayList;
import java.util.HashMap;

public class StateMachine{
	public static final String INITIAL_STATE_NAME = "initial";	
	
	
	/**
	 * Synchronized, so concurrent first calls build the indexes only once.
	 */
	public static synchronized StateMachine getInstance(){
		if(instance == null){
			instance = new StateMachine();
		}
		return instance;
	}
	
	/**
	 * Returns the destination name of the first transition, in list order, whose source and event
	 * names match and whose guard passes or is absent. The guard gets null for the last state and
	 * the parameter, and no action runs. For example, with draft-submit-review guarded and
	 * refusing and draft-submit-done unguarded, "done" is returned. Null means no such object or
	 * no match.
	 */
	public String getNextStateName(String objName,String curStateName,String evtName){
		String dStateName = null;
		State dState;
		ArrayList<StateTransition> tranList = transitionsByObjectName.get(objName);
		if(tranList != null){

			for(StateTransition tran:tranList){
				if(tran.getSState().getName().equals(curStateName) && tran.getEvent().getName().equals(evtName)){
					GuardCondition gc = tran.getGuardCondition();
					if(gc != null){
						if(gc.check(null,curStateName, evtName, tran.getDState().getName(), null)){
							dState = tran.getDState();
							if(dState != null){
								dStateName = dState.getName();
							}
							break;
						}
					}else{
						dState = tran.getDState();
						if(dState !=null){
							dStateName = dState.getName();
						}
						break;
					}
				}
			}
		}
		return dStateName;
	}
	
	/**
	 * Replaces any earlier guard; does nothing when no transition matches all four names.
	 */
	void attachGuard(String objName,String sState,String evtName,String dState,GuardCondition gc){
		StateTransition tran = findTransition(objName, sState, evtName, dState);
		if(tran != null){
			tran.setGuardCondition(gc);
		}
	}
	
	void attachAction(String objName,String sState,String evtName,String dState,Action action){
		StateTransition tran = findTransition(objName, sState, evtName, dState);
		if(tran != null){
			tran.setAction(action);
		}
	}
	
	/**
	 * The source state, event and destination names must be non-null, since equals is called on
	 * them. An unknown object gives null.
	 */
	StateTransition findTransition(String objName,String sState,String evtName,String dState){
		ArrayList<StateTransition> tranList = getTransitions(objName);
		if(tranList == null){
			return null;
		}
		
		for(StateTransition tran:tranList){
			if(sState.equals(tran.getSState().getName()) && evtName.equals(tran.getEvent().getName()) && dState.equals(tran.getDState().getName())){
				return tran;
			}
		}
		return null;
	}

	ArrayList<StateTransition> getTransitions(String objName){
		return transitionsByObjectName.get(objName);
	}
	
	/**
	 * The source is matched by State.equals, not by name, and the event by name. The first
	 * transition whose guard passes, or has no guard, wins. Its action runs before the destination
	 * is returned, and actions of refused transitions never run. Guard and action get "" when
	 * there is no last state. Null input or no match returns null.
	 */
	State fireTransition(String objName,String instCode,State lastState,State currentState,EventInfo event,Object gcParam,Object actionParam){
		if(objName==null || currentState==null || event == null){
			return null;
		}
		
		State dState = null;
		ArrayList<StateTransition> tranList = transitionsByObjectName.get(objName);
		if(tranList != null){
			for(StateTransition tran:tranList){
				if(tran.getSState().equals(currentState) && tran.getEvent().getName().equals(event.getName())){
					GuardCondition gc = tran.getGuardCondition();
					if(gc != null){
						String lastStateName = "";
						if(lastState !=null){
							lastStateName =lastState.getName(); 
						}
						if(!gc.check(lastStateName,currentState.getName(),event.getName(),tran.getDState().getName(),gcParam )){
							continue;
						}
					}
					
					Action action = tran.getAction();
					if(action != null){
						String lastStateName = "";
						if(lastState !=null){
							lastStateName =lastState.getName(); 
						}
						action.doAction(instCode, lastStateName, currentState.getName(),event.getName(),tran.getDState().getName(),actionParam);
					}
					dState = tran.getDState();
					break;
				}
			}
		}
		return dState;
	}
	
	ObjectDef getObjectById(long objID){
		return objectStore.getById(objID);
	}
	
	ObjectDef getObjectByName(String name){
		return objectStore.getByName(name);
	}
	
	State getStateById(long stateID){
		return stateStore.getById(stateID);
	}
	
	/**
	 * Linear scan over every state, resolving each state's object by id. objName and stateName
	 * must be non-null.
	 */
	State findState(String objName,String stateName){
		ObjectDef obj = null;
		long objID = 0;
		for(State state:stateStore.getAll()){
			objID = state.getObjectId();
			obj = objectStore.getById(objID);
			if(objName.equals(obj.getName()) && stateName.equals(state.getName())){
				return state;
			}
		}
		return null;
	}
	
	EventInfo getEventById(long eventID){
		return eventStore.findById(eventID);
	}
	
	EventInfo getEventByName(long objID,String eventName){
		return eventStore.findEvent(objID, eventName);
	}
	
	/**
	 * Returns the transitions whose event name starts with "timer".
	 */
	ArrayList<StateTransition> getTimerTransitions(){
		return this.timerTransitions;
	}
	
	/**
	 * The registries are field initializers, so they are ready before this body runs. Both maps
	 * share one list per object: the name entry is added only when the object's first transition
	 * has a resolved object. For example, three transitions of object 5 give one three-element
	 * list under 5 and under that object's name.
	 */
	private StateMachine(){
		long objectID = 0;
		ArrayList<StateTransition> stList = null;
		
		//建构状态转换索引
		EventInfo event  = null;
		for(StateTransition stateTran : transitionStore.getAll()){
			objectID = stateTran.getObjectId();
			stateTran.setObject(objectStore.getById(objectID));
			stateTran.setSState(stateStore.getById(stateTran.getSStateId()));  
			stateTran.setDState(stateStore.getById(stateTran.getDStateId()));
			event = eventStore.findById(stateTran.getEventId());
			stateTran.setEvent(event);
			
			stList = transitionsByObjectId.get(objectID);
			if(stList == null){
				stList = new ArrayList<StateTransition>();
				transitionsByObjectId.put(objectID, stList);
				if(stateTran.getObject() != null){
					transitionsByObjectName.put(stateTran.getObject().getName(), stList);
				}
			}
			stList.add(stateTran);
			
			// Every transition's event must resolve, since its name is read here.
			if(event.getName().startsWith("timer")){
				timerTransitions.add(stateTran);
			}
		}
	}
	
	private HashMap<Long, ArrayList<StateTransition>> transitionsByObjectId = new HashMap<Long, ArrayList<StateTransition>>();
	private HashMap<String, ArrayList<StateTransition>> transitionsByObjectName = new HashMap<String, ArrayList<StateTransition>>();
	private ArrayList<StateTransition> timerTransitions = new ArrayList<StateTransition>();
	private ObjectRegistry objectStore = new ObjectRegistry();
	private StateRegistry stateStore = new StateRegistry();
	private EventLoader eventStore = new EventLoader();
	private StateTransitionRegistry transitionStore = new StateTransitionRegistry();
	
	private static StateMachine instance;
}
