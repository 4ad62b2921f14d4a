/*
 * Immutable holder of fifteen string values, each set once by the constructor and read directly
 * through its public final fields, with no methods or checks.
 */
package ibase.android.Proteus.workflow;

public final class WorkFlowModel {
	
	public final String sIGNFOR;
	public final String cONTEXT1;
	public final String cONTEXT2;
	public final String cONTEXT3;
	public final String cREATEDATE;
	public final String rOLECODESIGN;
	public final String rEFSER;
	public final String rEFID;
	public final String lINENO;
	public final String sIGNSTATUS;
	public final String oBJNAME;
	public final String uSERINPUT;
	public final String wRKFLWOPT;
	public final String uPDATE_FLAG;
	public final String SIGNREMARKS;
	
	/**
	 * Arguments are assigned in the same order as the fields are declared; nulls and empty strings
	 * are stored as given, so callers must check values themselves.
	 */
	public WorkFlowModel(String sIGNFOR, String cONTEXT1, String cONTEXT2,
			String cONTEXT3, String cREATEDATE, String rOLECODESIGN,
			String rEFSER, String rEFID, String lINENO, String sIGNSTATUS,
			String oBJNAME, String uSERINPUT, String wRKFLWOPT,
			String uPDATE_FLAG, String sIGNREMARKS) {
		this.sIGNFOR = sIGNFOR;
		this.cONTEXT1 = cONTEXT1;
		this.cONTEXT2 = cONTEXT2;
		this.cONTEXT3 = cONTEXT3;
		this.cREATEDATE = cREATEDATE;
		this.rOLECODESIGN = rOLECODESIGN;
		this.rEFSER = rEFSER;
		this.rEFID = rEFID;
		this.lINENO = lINENO;
		this.sIGNSTATUS = sIGNSTATUS;
		this.oBJNAME = oBJNAME;
		this.uSERINPUT = uSERINPUT;
		this.wRKFLWOPT = wRKFLWOPT;
		this.uPDATE_FLAG = uPDATE_FLAG;
		// The parameter sIGNREMARKS is stored in the field spelled SIGNREMARKS, so readers must
		// use that capitalised name.
		this.SIGNREMARKS = sIGNREMARKS;
	}

}
