package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * Entity Instruction. Contain a list of call to primitive
 */
public class InstructionAssignment extends Instruction {

	/**
	 * 
	 * Constructor
	 * 
	 * @param poDescriptor
	 *            descriptor
	 */
	public InstructionAssignment(final IPluginDescriptor poDescriptor) {
		super(poDescriptor);
		// Assignments take no duration, so the tooltip omits the duration line.
		cbNoDurationInstruction = true;
	}
		
	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.ellidiss.entity.instruction.Instruction#processProperties()
	 */
	public void processProperties() throws NumberFormatException, SAXException {
		// Traitement successif des entités
		for (final IEntity loEntity : coChildren) {
			// Only children are processed. Compute time and duration properties are never read
			// here, so they keep -1 and 1.
			loEntity.processProperties();
		}
	}

	/**
	 * Défini le process InstructionAssignment.
	 *
	 * L'instruction assignation est à la base une instruction d'affectation qui reprend le principe suivant
	 * La balise <property name="lvalue" value="D_out"/> précise l'élément qui va recevoir une nouvelle valeur
	 * La balise <property name="rvalue" value="R1.R2.Toto"/> précise l'élément qui va donner sa valeur
	 *
	 * Le lvalue peut être :
	 *     - un port de données
	 *     - une variable de type <variable>
	 * Le rvalue peut être :
	 *     - un élément qui contient une donnée c-a-d. <dataPort> + <eventDataPort> <dataPortOut> + <eventDataPortOut>
	 *     - une variable de type <variable>
	 *     - une valeur numérique "7"
	 *
	 * Attention recherche tout le premier elément matchant par lvalue
	 * Cela peut produire des erreurs si deux fils ont le même path
	 *
	 * @param poEntity
	 *            the entity
	 */
	public void processInstruction(IEntity poEntity) {
		super.fireEvent(new StringBuilder("INSTRUCTION_EXECUTE ").append(getClass().getSimpleName().toLowerCase()).toString());

		HashMap<String, ArrayList<String>> loProperties = getProperties();

		// Si les balises lvalue et rvalue sont présente, alors comportement normal de l'assignation
		String lvalueStr=null;
		String rvalueStr=null;
		// Only the first value of each property is used. If either property is missing or empty,
		// nothing is assigned.
		if( loProperties.containsKey("lvalue") &&
			loProperties.containsKey("rvalue")) {
			ArrayList<String> values =  loProperties.get("lvalue");
			if( values.size()>0 )
				lvalueStr=values.get(0);
			values =  loProperties.get("rvalue");
			if( values.size()>0 )
				rvalueStr=values.get(0);
		}
		if( lvalueStr!=null && rvalueStr!=null ) {
			// The rvalue is resolved first, so 'R1' reads a variable or port while '7' is assigned
			// as is.
			String rValue = getOperandValue(rvalueStr);
			// Affectation de la valeur
			assignValue(lvalueStr, rValue);
		}
		
		// An empty insertion into the calling Code follows every execution, whether or not a value
		// was assigned.
		if( poEntity instanceof Code ) {
			// on s'assure qu'il n'y ai pas d'autre instruction à exécuter
			((Code)poEntity).insertCode( new ArrayList<IEntity>() );
		}
	}

}
