-- Folder 0, level 4: 1 electron(s), target zone right.
level{ground = "L_Ground1.png", scale = 1.3, target = {2, 667, 214}, score = {2, 12, 24, 48, 5, 6}, clouds = 3,
	{3, 2.23, 2.01, -0.17, 0.72}}
