package net.quaritor.mobicontrol.geofence;

/**
 * This is a definition of a rule held in the System storage, e.g. A00
 *
 */
public class GeofenceRule{
	/**
	 * Fields are read from one rule entry "A<id>". fenceId is -1 when the entry has no fence field
	 * between pipes.
	 */
	private final int id; // RULE_ID
	private final int fenceId; // FENCE_ID
	private final boolean isEventOnExitFlag;
	private final String scriptFileName; // event script file name

	public GeofenceRule(int id, int fenceId, boolean eventOnExitFlag, String scriptFileName){
		this.id = id;
		this.fenceId = fenceId;
		this.isEventOnExitFlag = eventOnExitFlag;
		this.scriptFileName = scriptFileName;
	}

	public int getId(){
		return id;
	}

	public int getFenceId(){
		return fenceId;
	}

	public boolean isEventOnExit(){
		return isEventOnExitFlag;
	}

	public String getScriptFileName() {
		return scriptFileName;
	}

}
