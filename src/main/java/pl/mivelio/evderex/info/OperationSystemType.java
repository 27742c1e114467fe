/*
 * Lists operating systems, each with a numeric id; Android has id 1.
 */
package pl.mivelio.evderex.info;

public  enum OperationSystemType{
	
	Android(1);
	private int id;
	OperationSystemType(int id)
	{
		this.id=id;
	}
	
	public int getId()
	{
		return id;
	}
}
