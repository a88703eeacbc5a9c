package io.github.fensania.fjm;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class FJM extends JavaPlugin implements Listener {
	
	//Config values
	public String
			servername,
			joinmsg0,
			joinmsg1,
			joinmsg2,
			joinmsg3,
			joinmsg4,
			joinmsg5,
			fakejoin,
			fakequit,
			yellow;
	
	@Override
	public void onEnable() {
		//Config
		this.saveDefaultConfig();
		
		//Getting Config data for /new
			//Join messages
		 joinmsg0 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("joinmsg0"));
		 // All six join lines and servername must be present in the config, since each string goes
		 // straight into translateAlternateColorCodes.
		 joinmsg1 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("joinmsg1"));
		 joinmsg2 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("joinmsg2"));
		 joinmsg3 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("joinmsg3"));
		 joinmsg4 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("joinmsg4"));
		 joinmsg5 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("joinmsg5"));
		servername = ChatColor.translateAlternateColorCodes('&', getConfig().getString("servername"));
		
			//Fake join perms for /fakejoin and /fakequit
			fakejoin = getConfig().getString("fakejoin");
			fakequit = getConfig().getString("fakequit");
			
			//Whether the /new messages are colored yellow
			yellow = getConfig().getString("yellow");
	  		
	  		//registers events
	        getServer().getPluginManager().registerEvents(this, this);
	}
	
	
	@Override
	public void onDisable() {
	}
	
	/**
	 * Every join ends with a null join message, so handlers at MONITOR priority see null rather
	 * than the original text.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoinEvent(PlayerJoinEvent event) {
		//Broadcast the regular message to the server.
        if(event.getJoinMessage() != null)
            getServer().broadcastMessage(event.getJoinMessage());

        //Set the join message to null so that the regular message doesn't get sent a second time.
        event.setJoinMessage(null);
 
		//Checks to see if the player has joined before and if not, broadcast welcome message.
		if(!event.getPlayer().hasPlayedBefore()) {
			// Only reached when hasPlayedBefore() is false; the newcomer is skipped so they get
			// the /new text instead of a welcome about themselves.
			for (Player p : Bukkit.getServer().getOnlinePlayers()) {
				//Broadcasting the welcome message to each player.
				if(p != event.getPlayer()) {
					p.sendMessage(ChatColor.GREEN + "[FirstJoinMessages] " + ChatColor.LIGHT_PURPLE + "Please welcome " + event.getPlayer().getDisplayName() + " to the server.");
				}
			}
			//After the welcome message, automatically execute /new command on join.
			event.getPlayer().performCommand("new");
		}
		else {
			//Notifies the player of their name and welcomes them back.
			event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + "Welcome back, " + event.getPlayer().getDisplayName() + "!");
		}
	}
	
	//Handles the commands
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		//Command /fakejoin
		  if(cmd.getName().equalsIgnoreCase("fakejoin") && sender.hasPermission(fakejoin)){
		  // With no argument, only a player may fake their own join; a console sender with no
		  // argument falls through and the method returns false.
		  if (sender instanceof Player && args.length == 0) {
			  getServer().broadcastMessage(ChatColor.YELLOW + sender.getName() + " joined the game.");
			  return true;
		  }
		  //If player put in a name in the /fakejoin command, then it gets set to args[0].
		  else if(args.length == 1){
	            // Any text is accepted as the name, whether or not such a player exists.
	            getServer().broadcastMessage(ChatColor.YELLOW + args[0] + " joined the game.");
	            return true;
	      }
	      else if(args.length > 1){
	            // More than one argument is answered with usage text, yet still returns true.
	            sender.sendMessage(ChatColor.GREEN + "[FakeJoin] " + ChatColor.RED + "Usage: /fakejoin (Player)");
	            return true;
	      }
		  }
		  
		//Command /fakequit
		  if(cmd.getName().equalsIgnoreCase("fakequit") && sender.hasPermission(fakequit)){
		  // Same argument rules as /fakejoin, with the "left the game" wording.
		  if (sender instanceof Player && args.length == 0) {
			  getServer().broadcastMessage(ChatColor.YELLOW + sender.getName() + " left the game.");
			  return true;
		  }
		  else if(args.length == 1){
	            getServer().broadcastMessage(ChatColor.YELLOW + args[0] + " left the game.");
	            return true;
	      }
	      else if(args.length > 1){
	            // The prefix stays [FakeJoin] here as well.
	            sender.sendMessage(ChatColor.GREEN + "[FakeJoin] " + ChatColor.RED + "Usage: /fakequit (Player)");
	            return true;
	      }
		  }
		  
		//Start of the /new command.
		  if(cmd.getName().equalsIgnoreCase("new")){
			  // %player% is filled only in joinmsg0, with the sender's plain name rather than
			  // their display name; the other lines are sent as written.
			  String jm = joinmsg0.replace("%player%", sender.getName());
			//Sending the messages if it is a player.
			if(sender instanceof Player) {
				//If the command was an invalid command then it errors.
          	  	if(args.length != 0) { 
          	  		sender.sendMessage(ChatColor.RED + "Usage: /new");
          	  		return true;
          	  	}
          	  //Everything is fine, sends the messages.
          	  	else if(args.length == 0) {
          	  		//If the config wants the join messages to be yellow.
          	  		if("true".equals(yellow)) {
          	  			// %servername% is also filled only in the first line; the other five lines
          	  			// never have it replaced.
          	  			sender.sendMessage(ChatColor.YELLOW + jm.replace("%servername%", servername));
          	  			sender.sendMessage(ChatColor.YELLOW + joinmsg1);
          	  			sender.sendMessage(ChatColor.YELLOW + joinmsg2);
          	  			sender.sendMessage(ChatColor.YELLOW + joinmsg3);
          	  			sender.sendMessage(ChatColor.YELLOW + joinmsg4);
          	  			sender.sendMessage(ChatColor.YELLOW + joinmsg5);
          	  		}
          	  		//If the config doesn't want the join messages to be yellow.
          	  		else {
          	  			sender.sendMessage(jm.replace("%servername%", servername));
          	  			sender.sendMessage(joinmsg1);
          	  			sender.sendMessage(joinmsg2);
          	  			sender.sendMessage(joinmsg3);
          	  			sender.sendMessage(joinmsg4);
          	  			sender.sendMessage(joinmsg5);
          	  		}
					return true;
          	  	}
			}
			else {
				sender.sendMessage("[FirstJoinMessages] You must be a player to use this command.");
				return true;
			}
		  }
		// Returning false for an unmatched or unpermitted command makes the server show the
		// command's usage from plugin.yml.
		return false;
	}
	
}
