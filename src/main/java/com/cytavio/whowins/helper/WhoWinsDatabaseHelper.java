/*
 * Opens the app's SQLite database and lets Cupboard create or upgrade the tables for twelve
 * registered model classes. Registration runs in a static initializer when the class loads, before
 * any constructor, so onCreate and onUpgrade see every model.
 */
package com.cytavio.whowins.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cytavio.whowins.datamodels.AnsweredQuizModel;
import com.cytavio.whowins.datamodels.ChallengeWinnersModel;
import com.cytavio.whowins.datamodels.ChatModel;
import com.cytavio.whowins.datamodels.FinishedMatchesModel;
import com.cytavio.whowins.datamodels.HOFModel;
import com.cytavio.whowins.datamodels.InvitedUserModel;
import com.cytavio.whowins.datamodels.LeaderBoardModel;
import com.cytavio.whowins.datamodels.OngoingMatchesModel;
import com.cytavio.whowins.datamodels.QuizHistoryModel;
import com.cytavio.whowins.datamodels.SportsWiseTournament;
import com.cytavio.whowins.datamodels.UpcomingMatchesModel;
import com.cytavio.whowins.datamodels.UserInfoModel;

import nl.qbusict.cupboard.CupboardFactory;

public class WhoWinsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Read from GlobalApplication.databaseName when this class is initialized.
     */
    private static final String DATABASE_NAME = GlobalApplication.databaseName;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database file.
     */
    private static final int DATABASE_VERSION = 6;

    static {
        // A newly registered model gets its table on existing installs only after a version bump,
        // because onCreate runs just for a new file.
        CupboardFactory.cupboard().register(UserInfoModel.class);
        CupboardFactory.cupboard().register(LeaderBoardModel.class);
        CupboardFactory.cupboard().register(OngoingMatchesModel.class);
        CupboardFactory.cupboard().register(UpcomingMatchesModel.class);
        CupboardFactory.cupboard().register(FinishedMatchesModel.class);
        CupboardFactory.cupboard().register(AnsweredQuizModel.class);
        CupboardFactory.cupboard().register(QuizHistoryModel.class);
        CupboardFactory.cupboard().register(ChatModel.class);
        CupboardFactory.cupboard().register(HOFModel.class);
        CupboardFactory.cupboard().register(ChallengeWinnersModel.class);
        CupboardFactory.cupboard().register(InvitedUserModel.class);
        CupboardFactory.cupboard().register(SportsWiseTournament.class);
    }

    public WhoWinsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist, creating one table per registered
        // model.
        CupboardFactory.cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored, so every bump takes this same path; Cupboard adds
        // missing tables and columns.
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }
}
