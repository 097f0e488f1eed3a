package example.flow;

import com.telrabex.framework.actions.BlankActionImp;
import com.telrabex.framework.context.ActionContext;

import java.sql.PreparedStatement;

/**
 * Writes the note into flow_work on the flow's transaction, then accepts it only for a positive
 * amount: 0 sends the flow to the rollback step.
 */
public class Work extends BlankActionImp {
	@Override
	protected int performExecute(ActionContext ac) {
		try {
			PreparedStatement ps = ac.getConnection().prepareStatement("insert into flow_work (note, amount) values (?, ?)");
			ps.setString(1, ac.getStringValue("note"));
			ps.setInt(2, ac.getIntegerValue("amount").intValue());
			ps.executeUpdate();
			ps.close();
		} catch (Exception e) {
			logger.error("insert into flow_work failed", e);
			return 0;
		}
		return ac.getIntegerValue("amount").intValue() > 0 ? 1 : 0;
	}
}
