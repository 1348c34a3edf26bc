package unnamed;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.mitarex.avesha.vcicore.db.FoundFriend;
import org.mitarex.avesha.vcicore.db.RowDao;

/**
 * DAO for the foundFriends table.
 */
public class FoundFriendDao extends RowDao<FoundFriend> {

    public FoundFriendDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, FoundFriend.class);
    }
}
