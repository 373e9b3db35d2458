-- UI strings, read by Game.getStr(id) (ids from 1). Runs before the game table exists.
return {
	"Cloud Game",	-- 1
	"Play",	-- 2
	"Help",	-- 3
	"About",	-- 4
	"Loading...",	-- 5 loading dialog
	"OK",	-- 6 dialog positive button
	"Cancel",	-- 7 dialog negative button
	"Back to map",	-- 8 title of the leave-level dialog
	"Leave this level and go back to the map?",	-- 9
	"This folder is not open yet. Coming soon!",	-- 10 locked folder toast
	"Exit",	-- 11 exit dialog title
	"Quit the game?",	-- 12
	"Sound on",	-- 13
	"Sound off",	-- 14
	"Success",	-- 15
	"Failure",	-- 16
	"Retry",	-- 17 retry dialog title
	"Play this level again?",	-- 18
	"Next level",	-- 19 next dialog title
	"Go on to the next level?",	-- 20
}
