// Stand-in for the FeliCa SDK (com.felicanetworks.mfc; not served): the blocks of one read.
package com.felicanetworks.mfc;

import java.util.ArrayList;

public class BlockList extends ArrayList<Block> {
}
