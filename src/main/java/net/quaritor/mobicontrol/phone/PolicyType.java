/*
 * Maps each policy mode to a fixed integer code that differs from its ordinal; for example,
 * Inherited is declared last but has the code 0.
 */
package net.quaritor.mobicontrol.phone;

import org.jetbrains.annotations.Nullable;

public enum PolicyType{
	Deny( 1),
	Allow( 2), 
	Inherited( 0);	

	private final int type;

	PolicyType(int type){
		this.type = type;
	}

	@Nullable 
	public static PolicyType fromInt(final int type){
        // An unknown code such as 3 finds no match and returns null.
        for(PolicyType type1 : PolicyType.values()) {
        	if(type1.toInt() == type) 
        		return type1;
		}
        return null;
	}

	public int toInt(){
		return type;
	}
}
