/*
 * Lists every registered user with an online or offline marker, after a header with the user
 * count.
 */
package server.command.commands;

import common.data.Color;

import java.util.Collection;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.network.User;

public class CommandUsers extends Command
{
    public CommandUsers()
    {
        super("users");
    }

    public void exec(CommandEnvironment env, Executor exec)
    {
        //obtain user states
        Collection<User> users = env.getServer().getUsers();
        // An empty collection logs a single notice and stops, so the header never shows zero.
        if (users.isEmpty())
        {
            exec.log(Color.DARK_GRAY + "Es sind keine Spieler registriert");
            return;
        }

        //log online / offline states
        exec.log(Color.GREEN + "Es " + (users.size() == 1 ? "ist" : "sind") + " " + Color.YELLOW + "%d" + Color.GREEN + " Spieler registriert", users.size());
        for (User user : users)
            exec.log(Color.NEON + "%s" + Color.GRAY + ": %s", user.getUser(), (user.isOnline() ? Color.DARK_GREEN + "Online" : Color.DARK_GRAY + "Offline"));
    }
}
