package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Entity Instruction. Contain a list of call to primitive
 */
public class InstructionCase extends Instruction {

	/**
	 * 
	 * Constructor
	 * 
	 * @param poDescriptor
	 *            descriptor
	 */
	public InstructionCase(final IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
		
	/**
	 * test si la valeur pSValue correspond avec la chaine de caractère ou la valeur
	 * récupéré d'un port ou d'une variable
	 * @param pSValue chaine de caractère a testé dans la condition	
	 * @return true si la condition est satisfaite, false sinon
	 */
	public boolean test( String pSValue) {
		// Récupération de la valeur case 
		String lSValue="";
		// 'equal' overrides 'case' when both exist. With neither, the comparison value is empty.
		if( getProperty("case").size()!=0 )
			lSValue=getProperty("case").get(0);
		// Récupération de la valeur egal 
		if( getProperty("equal").size()!=0 )
			lSValue = getProperty("equal").get(0);
		try {
			// Numbers compare as doubles, so '2' matches '2.0'. Otherwise the raw property text,
			// not its resolved operand, is compared as a string.
			double ldSwitchValue = Double.parseDouble(pSValue);
			double ldCaseValue = Double.parseDouble(getOperandValue(lSValue));
			if( ldSwitchValue==ldCaseValue )
				return true;
			return false;
		} catch( NumberFormatException e) {
			// On test en chaine de caractère
		}
		// Comparaison directe en chaine de caractère
		return lSValue.equals(pSValue);
	}
	
}
