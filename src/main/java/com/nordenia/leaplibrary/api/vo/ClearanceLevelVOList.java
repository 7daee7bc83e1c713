package com.nordenia.leaplibrary.api.vo;

import com.nordenia.leaplibrary.impl.communications.vo.LCClearanceLevelVOList;

/** The clearances (realm and ring) the subscriber holds. */
public class ClearanceLevelVOList extends LCClearanceLevelVOList {

	private static final long serialVersionUID = 1L;
}
