package example.db;

import com.telrabex.frameext.simpledb.DBDYDao;
import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.framework.actions.ActionImp;
import com.telrabex.framework.context.ActionContext;

/**
 * Inserts the request's ID and NAME into db_tx on the connection an earlier step opened.
 */
public class SaveRowAction extends ActionImp {
	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		DBDYPO po = new DBDYPO("db_tx", "ID", ac.getHttpRequest());
		if (DBDYDao.insert(ac.getConnection(), po) != 1) {
			ac.setStringValue("MESSAGE", "The row was not saved.");
			return 0;
		}
		return 1;
	}

	@Override
	protected void doException(ActionContext ac, Exception ex) {
	}
}
