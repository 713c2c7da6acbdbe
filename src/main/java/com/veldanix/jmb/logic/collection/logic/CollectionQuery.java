/*
 * Turns the raw reply string of a collection request into a LogicResult, choosing the
 * CollectionParser method by the task id the request was sent with.
 */
package com.veldanix.jmb.logic.collection.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.collection.parser.CollectionParser;

/**
 * 收藏的AsyncTask类
 * 
 *
 */
public class CollectionQuery extends AsyncQueryTask {

	@Override
	public String getCacheKey() {
		// No per-task key is built: null is returned for every task id.
		return null;
	}

	@Override
	public Object parseResult(String resultString) {
		// Each case creates a fresh LogicResult for the parser to fill in place and then returns
		// it; ids without a case, such as 100001 from reportReadTime, fall through to null.
		switch (getTaskId()) {
		case 1193:
			LogicResult queryCollectStatusResult = new LogicResult();
			new CollectionParser().parseResult(queryCollectStatusResult, resultString);
			return queryCollectStatusResult;

		case 1194:
			LogicResult queryCollectInfoResult = new LogicResult();
			// Task 1194 is read with parseCollectStatus, 1195 with parseCollectionList and 1196
			// with parseCollectionListAlt, while 1193 and 1197 share parseResult.
			new CollectionParser().parseCollectStatus(queryCollectInfoResult, resultString);
			return queryCollectInfoResult;

		case 1195:
			LogicResult queryCollectPageResult = new LogicResult();
			new CollectionParser().parseCollectionList(queryCollectPageResult, resultString);
			return queryCollectPageResult;
			
		case 1196:
			LogicResult batchCollectResult = new LogicResult();
			new CollectionParser().parseCollectionListAlt(batchCollectResult, resultString);
			return batchCollectResult;
			
		case 1197:
			LogicResult queryCollectByTypeResult = new LogicResult();
			new CollectionParser().parseResult(queryCollectByTypeResult, resultString);
			return queryCollectByTypeResult;
		}
		return null;
	}

}
