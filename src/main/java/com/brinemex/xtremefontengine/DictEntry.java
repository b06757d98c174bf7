package com.brinemex.xtremefontengine;

import java.util.List;

/**
 * One operator of a CFF DICT with its operands.
 */
class DictEntry {

	CharStringOperator operator;

	List<Number> operands;
}
