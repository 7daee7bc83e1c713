package com.nordenia.leaplibrary.virtualtables;

/** The virtual tables module of the library. */
public class VirtualTablesModuleManager {

	private final VirtualTablesService virtualTablesService = new VirtualTablesService();

	public VirtualTablesService getVirtualTablesService() {
		return virtualTablesService;
	}
}
