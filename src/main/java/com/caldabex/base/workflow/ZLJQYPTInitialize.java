/*
 * Registers guard conditions with the InstanceLib singleton for the "task" and "contract" objects.
 * Each call gives an object name, three state or event names, and a GuardCondition. Every guard
 * reads its last parameter as a String decision and passes only for one exact value. Several
 * guards also require lastState to equal their last registered name, so among rejections only the
 * guard matching the earlier state passes. Building one instance performs all registrations.
 */
package com.caldabex.base.workflow;

public class ZLJQYPTInitialize {

	public ZLJQYPTInitialize()
	{
		// The three guards after "待审核" need "驳回", "不通过" and "通过" respectively, so for any one
		// decision string at most one of them passes.
		InstanceLib.getInstanceLib().setGuardCondition("task", "待审核", "业务审核", "已申请", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				// A null decision fails the guard; a decision that is not a String throws
				// ClassCastException at the cast.
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		InstanceLib.getInstanceLib().setGuardCondition("task", "待审核", "业务审核", "已终止", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("不通过"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		 
		InstanceLib.getInstanceLib().setGuardCondition("task", "待审核", "业务审核", "已核准", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("通过"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// These three rejection guards differ only in the lastState they demand: with decision
		// "驳回" and lastState "已评估", only the guard naming "已评估" passes. lastState must not be
		// null, since it is compared before obj is checked.
		InstanceLib.getInstanceLib().setGuardCondition("task", "已申请撤销", "撤销审核", "已核准", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(!lastState.equals("已核准")) return false;
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// Passes only when lastState is "已评估" and the decision is "驳回".
		InstanceLib.getInstanceLib().setGuardCondition("task", "已申请撤销", "撤销审核", "已评估", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(!lastState.equals("已评估")) return false;
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// Passes only when lastState is "已分解" and the decision is "驳回".
		InstanceLib.getInstanceLib().setGuardCondition("task", "已申请撤销", "撤销审核", "已分解", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(!lastState.equals("已分解")) return false;
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// Approving a revocation needs "通过" and ignores lastState.
		InstanceLib.getInstanceLib().setGuardCondition("task", "已申请撤销", "撤销审核", "已撤销", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("通过"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// For contract approval, "驳回" passes the guard naming "正拟制", and "通过" passes the one
		// naming "已核批".
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已报批", "合同审批", "正拟制", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已报批", "合同审批", "已核批", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("通过"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// In change review, "通过" passes this guard; the three "驳回" guards below each also require
		// lastState to equal their target name, so at most one of them passes for a given
		// lastState.
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已申请变更", "变更审核", "正拟制", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("通过"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// Here obj is checked for null first, and lastState is compared only after oper matches,
		// because && stops at the first false; a null lastState still throws when oper is "驳回".
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已申请变更", "变更审核", "已核批", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回")&&lastState.equals("已核批"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已申请变更", "变更审核", "已发布", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回")&&lastState.equals("已发布"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已申请变更", "变更审核", "已签订", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回")&&lastState.equals("已签订"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// Termination review follows the same pattern: "驳回" passes the guard whose name equals
		// lastState, out of "已核批", "已发布" and "已签订".
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已申请终止", "终止审核", "已核批", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回")&&lastState.equals("已核批"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已申请终止", "终止审核", "已发布", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回")&&lastState.equals("已发布"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
			
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已申请终止", "终止审核", "已签订", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("驳回")&&lastState.equals("已签订"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// Unlike the rejections above, this approval does not check lastState.
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已申请终止", "终止审核", "已终止", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("通过"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		
		// For settlement, "未结清" passes the guard naming "已签订" itself, and "已结清" passes the one
		// naming "已结算"; any other string passes neither.
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已签订", "合同结算", "已签订", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("未结清"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		// Matching uses exact String.equals, so a decision with extra spaces or different
		// characters fails.
		InstanceLib.getInstanceLib().setGuardCondition("contract", "已签订", "合同结算", "已结算", new GuardCondition() {
			
			@Override
			public boolean check(String lastState, String currentState, String eventName, String destinationState, Object obj) {
				if(obj==null) return false;
				String oper=(String)obj;
				if(oper.equals("已结清"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
	}
}
